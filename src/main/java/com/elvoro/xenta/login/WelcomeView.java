/*
 * Splash view that fades a centred logo in over a black screen, drawing each frame on its own
 * thread through the surface holder. The first surfaceCreated starts that thread. The thread
 * writes currentLogo, currentX, currentY and currentAlpha, then calls onDraw with a locked canvas.
 * After the last step it asks the update manager whether an update is needed. If one is, it shows
 * a dialog on the UI thread, and dismissing that dialog calls startLoadingActivity; otherwise the
 * thread calls startLoadingActivity itself.
 */
package com.elvoro.xenta.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvoro.xenta.R;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.updatemanager.UpdateManager;

public class WelcomeView  extends SurfaceView implements SurfaceHolder.Callback{
    //当前的位置
    int currentX;
    
    int currentY;
    //当前的透明值

    int currentAlpha = 0;
    
    /**
     * Stays null until the fade thread sets it, and onDraw draws only the black background while
     * it is null.
     */
    Bitmap currentLogo;
    
    Paint paint;
    
    /**
     * The activity receives the final startLoadingActivity call and hosts the update dialog.
     */
    WelcomeActivity activity;
    //屏幕的宽度
    int screenWidth = GlobalApplication.getInstance().getScreenWidth();
    //屏幕的高度
    int screenHeight = GlobalApplication.getInstance().getScreenHeight();
    
    /**
     * Pause between alpha steps, in milliseconds.
     */
    int sleepSpan = 50;
    //欢迎图片数组
    Bitmap[] logos = new Bitmap[1];
    //渐显线程是否已启动
    boolean isFadeStarted = false;
    
    /**
     * Registering the holder callback here is what makes surfaceCreated start the fade; the logo
     * is decoded once, at construction.
     */
    public WelcomeView(WelcomeActivity activity)
    {
        
        super(activity);

        this.activity = activity;

        this.getHolder().addCallback(this);
        
        Log.e("WelcomeView", "login width "  + screenWidth + "login height" + screenHeight);
        
        paint = new Paint();
        
        paint.setAntiAlias(true);
        //加入图片
        logos[0] =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.bnkjs);
    }
    //绘制
    @Override
    public void onDraw(Canvas canvas)
    {   
        // The Paint object is shared, so its alpha is reset to full before the background is
        // drawn; otherwise the previous frame's logo alpha would make the background translucent.
        paint.setColor(Color.BLACK);
        
        paint.setAlpha(255);
        
        // The background size comes from the screen size held by GlobalApplication, not from the
        // view's own size.
        canvas.drawRect(0,0 ,screenWidth, screenHeight, paint);
        
        if(currentLogo != null){
            
            paint.setAlpha(currentAlpha);
    
            canvas.drawBitmap(currentLogo, currentX, currentY, paint);
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3)
    {
        
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0)
    {
        // Only the first surface creation starts the thread that plays the fade and then calls
        // startLoadingActivity; a surface made again later draws the frames left.
        if (isFadeStarted) {
            return;
        }
        isFadeStarted = true;
        // Centring example: on a 1080 by 1920 screen with a 400 by 300 logo, the logo is drawn at
        // x = 540 - 200 = 340 and y = 960 - 150 = 810.
        new Thread(){
            @SuppressLint("WrongCall")
            @Override
            public void run() {
             //渐显，渐隐的实现   
                for (Bitmap bm : logos) {
                  //当前需要显示的logo
                    currentLogo = bm;
                    //当前希望在Logo在X坐标

                    currentX = screenWidth / 2 - bm.getWidth() / 2;
                   //当前希望在Logo在Y坐标

                    currentY = screenHeight / 2 - bm.getHeight() / 2;
                    
                    // Alpha takes the values 10, 20 and so on up to 250, so there are 25 frames;
                    // at 50 ms each, the fade takes about 1.25 s plus drawing time.
                    for (int i = 10; i < 255; i += 10) {
                        // 透明度的变化

                        currentAlpha = i;

                        if(currentAlpha<0)
                            currentAlpha = 0;
                        
                        SurfaceHolder myholder = getHolder();

                        // lockCanvas can return null when the surface is not ready; the finally
                        // block unlocks only a real canvas, and the empty catch drops the
                        // resulting exception so the loop goes on to the next step.
                        Canvas canvas = myholder.lockCanvas();// 锁定当前画布

                        try
                        {

                            // Locking on the holder keeps this drawing from overlapping other code
                            // that synchronizes on the same holder.
                            synchronized (myholder)
                            {
                                
                                onDraw(canvas);// 绘图
                            }
                        }
                        catch (Exception e)
                        {

                        }
                        finally
                        {
                            if (canvas != null)

                                myholder.unlockCanvasAndPost(canvas);// 解锁显示并执行绘图方法
                        }

                        try
                        {   
                            if(i==255){
                                
                                Thread.sleep(3000);
                            }
                            
                            // The pause sets the pace of the fade; an interrupt is printed and the
                            // loop continues.
                            Thread.sleep(sleepSpan);
                            
                        }catch (Exception e )
                        {
                              e.printStackTrace();
                        }
                       
                    }
                }
                //配置完成后启动显示的Activity
                // The update check runs here, off the UI thread: a newer version shows the
                // update dialog, whose dismissal goes on; otherwise the start goes straight on.
                if (GlobalApplication.getInstance().getUpdateManager().getIsNeedUpdate()) {
                    // The dialog is built and shown on the UI thread, because this code runs on
                    // the fade thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUpdateDialog(activity);
                        }
                    });
                } else {
                    // This direct call happens on the fade thread; startLoadingActivity still
                    // checks isBackPress first.
                    activity.startLoadingActivity();
                }
            }
            
        }.start();   
    }
    
    
    /**
     * Builds a message from the current and the server version names, and shows it only when
     * GlobalApplication reports a network connection.
     */
    public void showUpdateDialog( final  Context context) {
       
            if (GlobalApplication.getInstance().isNetWorkAvailable() ) {
                final String messageString = "当前版本："
                        + GlobalApplication.getInstance().getUpdateManager()
                        .getCurrentVersion().getVersionName() + "  发现新版本："
                        + GlobalApplication.getInstance().getUpdateManager()
                        .getServerVersion().getVersionName()
                        + "是否需要更新";
                Dialog dialog = new AlertDialog.Builder(context)
                        .setTitle("软件更新")
                        .setMessage(messageString)
                        .setPositiveButton("下载更新",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {

                                        // The download button starts the update service; either
                                        // button then closes the dialog, which triggers the
                                        // dismiss listener.
                                        UpdateManager.startUpdateService(context);
                                    }
                                })
                         .setNegativeButton("稍后再说",
                                         new DialogInterface.OnClickListener() {

                                             @Override
                                             public void onClick(DialogInterface dialog,
                                                     int which) {

                                             }
                                         }).create();
                         dialog.show();
                         
                         // The listener is set after show(), but it still fires, because the
                         // dialog is dismissed later by a button press or by a cancel.
                         dialog.setOnDismissListener(new OnDismissListener() {
                             
                             @Override
                             public void onDismiss(DialogInterface dialog) {
                                
                                 activity.startLoadingActivity();
                                 
                             }
                         });
            }

        
    }


    /**
     * Nothing stops the fade thread here; the thread runs to the end of its loop on its own.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0)
    {
      
    }
}
