package com.elvoro.xenta.Zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvoro.xenta.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR code scanner. It shows the camera preview and decodes its frames on a thread of its own; the
 * first code read ends the activity with RESULT_OK and the text in the "result" extra. Back, or a
 * refused camera permission, ends it with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	private static final int REQUEST_CAMERA = 1;

	private SurfaceView mPreviewView;
	private boolean mHasSurface = false;
	private Camera mCamera;
	private int mPreviewWidth;
	private int mPreviewHeight;

	private Handler mUIHandler;
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	// true while a frame is being decoded; frames arriving meanwhile are skipped
	private boolean mIsDecoding = false;
	private boolean mIsDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		mPreviewView = (SurfaceView) findViewById(R.id.capture_preview_view);
		mUIHandler = new Handler();
		mDecodeThread = new HandlerThread("CaptureDecodeThread");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper());

		if (!hasCameraPermission()) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = mPreviewView.getHolder();
		if (mHasSurface) {
			openCamera(holder);
		} else {
			// The camera opens once the surface exists.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (!mHasSurface) {
			mPreviewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mDecodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (REQUEST_CAMERA != requestCode) {
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (mHasSurface) {
				openCamera(mPreviewView.getHolder());
			}
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private boolean hasCameraPermission() {
		return Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	private void openCamera(SurfaceHolder holder) {
		if (null != mCamera || !hasCameraPermission()) {
			return;
		}
		try {
			mCamera = Camera.open();
			if (null == mCamera) {
				Log.e(TAG, "no camera");
				return;
			}
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			mPreviewWidth = size.width;
			mPreviewHeight = size.height;
			// The activity is portrait while the sensor is landscape.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "camera preview failed", e);
			closeCamera();
		} catch (RuntimeException e) {
			Log.e(TAG, "camera open failed", e);
			closeCamera();
		}
	}

	private void closeCamera() {
		if (null != mCamera) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	/**
	 * Preview frames are NV21: the first width * height bytes are the luminance plane, which is
	 * all the QR reader needs.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (mIsDecoding || mIsDone) {
			return;
		}
		mIsDecoding = true;
		final int width = mPreviewWidth;
		final int height = mPreviewHeight;
		mDecodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						mIsDecoding = false;
						if (null != text && !mIsDone) {
							mIsDone = true;
							Intent resultIntent = new Intent();
							resultIntent.putExtra("result", text);
							setResult(RESULT_OK, resultIntent);
							finish();
						}
					}
				});
			}
		});
	}

	/**
	 * Returns the text of the QR code in the frame, or null when there is none.
	 */
	static String decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = new QRCodeReader().decode(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
