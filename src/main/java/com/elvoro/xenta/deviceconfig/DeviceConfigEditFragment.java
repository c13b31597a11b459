/*
 * Edits the shared editing device held by GlobalAppManager, in a container it shares with the
 * registration-mode and device-search fragments. The base DeviceConfigInfoFragment supplies the
 * views. setListener wires them so each text change is written straight into the editing device,
 * and the start-live and right title-bar buttons validate the host, store the device and send
 * control commands such as COMMAND_CLOSE_CURDEVICE or COMMAND_EDIT_START_PREVIEW. The public
 * handlers messageUDPQuery, messageSaveDevic and mesEditViewStartPreview do the device work and
 * post their UI changes through mUIHandler. onActivityCreated must run before any of them, because
 * it creates that handler and the listeners.
 */
package com.elvoro.xenta.deviceconfig;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.elvoro.xenta.R;
import com.elvoro.xenta.Zxing.CaptureActivity;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.ReceiveInfo;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.info.InfoManager;

import java.util.ArrayList;

/**
 * Device configuration: edit a device
 */

public class DeviceConfigEditFragment extends DeviceConfigInfoFragment{
    /**
     * Returned by getClassName and used as the log tag in the Log.e calls below.
     */
    private static String TAG = "DeviceConfigEditFragment";
    private DeviceConfigRegModeFragment mdeviceConfigRegModeFragment;
    /**
     * Null until onActivityCreated. Every Runnable that touches views in this class goes through
     * it.
     */
    private Handler mUIHandler;
    private QrClickInterface mQrClickInterface;


    /**
     * Callback that setUidEditText hands the UID field to. What happens to the field is up to the
     * implementer.
     */
    public interface QrClickInterface {
        public void qrClickAction(EditText skEditText);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle mBundle) {
    	super.onCreate(mBundle);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Handler() binds to the looper of the thread running this lifecycle callback, the main
        // thread, so posted Runnables touch views there. It is created before setListener because
        // the click handlers post to it.
        mUIHandler = new Handler();
        initViews();
        setListener();
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    
    /**
     * Shows both title-bar buttons and hides the activity's menu bar; the left button's handler
     * makes the menu bar visible again when leaving.
     */
    public void initViews() {
        mLeftButton.setVisibility(View.VISIBLE);
        mRightButton.setVisibility(View.VISIBLE);
        mTitle.setText(R.string.deviceconfig_deviceinfo_title);
        mActivity.getMenuBar().setMenuVisible(View.GONE);
    }

    protected void setListener() {
    	
    	// Start-live click: validates and stores the editing device, then asks the stored copy to
    	// start preview.
    	mStartLiveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Device device = GlobalAppManager.getInstance().getEdittingDevice();
        		
				hideSoftInput();
				// With no editing device, the click only hides the soft keyboard.
				if(null != device){
					// device name check
					if(device.getDeviceName().equals("")){
						// An empty name becomes "My Device" on the device and is echoed into the
						// field. That setText also fires the name TextWatcher, which writes the
						// same text into the device it holds.
						device.setDeviceName("My Device");
					    mDeviceNameEditText.setText(device.getDeviceName());
					}
					

					// for the host information check
					if(GlobalAppManager.getInstance().isDeviceHostExist(device) == 0){    
						// isDeviceHostExist results 0, 1 and 2 select the IP, UID and e-mail
						// conflict messages. Any other value falls through to storing the device.
						String strMes = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_IP_EXIST);
						Toast.makeText(mActivity, strMes, Toast.LENGTH_SHORT).show();
					}else if(GlobalAppManager.getInstance().isDeviceHostExist(device) == 1){
						String strMes = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_UID_EXIST);
						Toast.makeText(mActivity, strMes, Toast.LENGTH_SHORT).show();
						
					}else if(GlobalAppManager.getInstance().isDeviceHostExist(device) == 2){
						String strMes = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_EMAIL_EXIST);
						Toast.makeText(mActivity, strMes, Toast.LENGTH_SHORT).show();
					}else{
						// This click runs on the main thread, so the posted Runnable runs only
						// after this handler returns, after the close and preview commands below
						// have been issued.
						mUIHandler.post(new Runnable() {
							public void run() {
								mProgressBar.setVisibility(View.VISIBLE);
								// E-mail registration shows the querying text; other modes show the
								// opening text.
								if(device.getRegMode() == Device.REMODE_EMAIL){
									mProgressBar.setProgressBarDesText(R.string.deviceconfig_deviceinfo_quering);
								}else{
								    mProgressBar.setProgressBarDesText(R.string.device_list_openning_device);
								}
							}
		                });
						
						// A device already stored under this id is closed through its stored copy
						// before the edited values are added and updated over it.
						if(GlobalAppManager.getInstance().isDeviceExist(device) == true){
							Device glDevice = GlobalAppManager.getInstance().getDeviceByDeviceID(device.getDeviceId());
							sendDeviceMes("COMMAND_CLOSE_CURDEVICE", glDevice);
						}
						
						GlobalAppManager.getInstance().addDevice(device);
    	                GlobalAppManager.getInstance().updateDevice(device);
    	                
						// The preview command goes to the copy looked up by id after saving, not
						// to the editing object itself.
						sendDeviceMes("COMMAND_EDIT_START_PREVIEW", GlobalAppManager.getInstance().
							                                                                               getDeviceByDeviceID(device.getDeviceId()));		
						
					}
				}

				
			}
		} );

        // press left button
        mLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
                hideSoftInput();
                gotoDeviceListFragment();

                // Restores the menu bar that initViews hid.
                mActivity.getMenuBar().setMenuVisible(View.VISIBLE);
            }
        });

        // press right button
        mRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
            		// Right button: the same validation as start-live, but it only stores the
            		// device and closes the old one when needed. It sends no preview or save
            		// command.
            		Device device = GlobalAppManager.getInstance().getEdittingDevice();
            		
					hideSoftInput();
					if(null != device){
						// device name check
						if(device.getDeviceName().equals("")){
							device.setDeviceName("My Device");
						    mDeviceNameEditText.setText(device.getDeviceName());
						}
						
	
						// for the host information check
						if(GlobalAppManager.getInstance().isDeviceHostExist(device) == 0){    
							String strMes = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_IP_EXIST);
							Toast.makeText(mActivity, strMes, Toast.LENGTH_SHORT).show();
						}else if(GlobalAppManager.getInstance().isDeviceHostExist(device) == 1){
							String strMes = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_UID_EXIST);
							Toast.makeText(mActivity, strMes, Toast.LENGTH_SHORT).show();
							
						}else if(GlobalAppManager.getInstance().isDeviceHostExist(device) == 2){
							String strMes = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_EMAIL_EXIST);
							Toast.makeText(mActivity, strMes, Toast.LENGTH_SHORT).show();
						}else{
							// Shown directly rather than posted, since this click already runs on
							// the main thread.
							mProgressBar.setVisibility(View.VISIBLE);
							if(device.getRegMode() == Device.REMODE_EMAIL){
								mProgressBar.setProgressBarDesText(R.string.deviceconfig_deviceinfo_quering);
							}else{
							    mProgressBar.setProgressBarDesText(R.string.deviceconfig_deviceinfo_saving);
							}

							// isHostChange compares the editing device with its stored copy, so it
							// must be taken before addDevice and updateDevice write the edits into
							// the store. Example: stored IP mode with port "8000", edited to
							// "8001" gives true, so an existing stored device is closed and the
							// editing device's channel count becomes 0.
							Boolean isHostChangeBoolean = isHostChange();
							if(device.getChannelCount() == 0 || isHostChangeBoolean == true){
								if(GlobalAppManager.getInstance().isDeviceExist(device) == true){
									Device glDevice = GlobalAppManager.getInstance().getDeviceByDeviceID(device.getDeviceId());
									sendDeviceMes("COMMAND_CLOSE_CURDEVICE",glDevice);
									if(device.getChannelCount() != 0){
										device.setChannelCount(0);
									}
								}
							}
							
							GlobalAppManager.getInstance().addDevice(device);
	    	                GlobalAppManager.getInstance().updateDevice(device); 
							
							// Hides the progress bar 1000 ms later, whatever state the device is
							// in.
							mUIHandler.postDelayed( new Runnable() {
								public void run() {
									mProgressBar.setVisibility(View.INVISIBLE);
								}
			                },1000l );
														
						}
					}

				
            }
        });

        // udpQuery fills this list from the receive info of the stored device with the editing
        // device's id, in list order. Here, position indexes the editing device's own receive
        // info, so both must hold the same entries in the same order.
        mProgressBar.getProgressUIDListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Device editDevice = GlobalAppManager.getInstance().getEdittingDevice();
        		
				if(null == editDevice){
					Log.e(TAG, "editDevice is null!");
				}else{
					String UID = editDevice.getReceiveInfo().getUdpDeviceInfos().get(position).getDeviceUID();
					if(null == UID){
						Log.e(TAG, "UDP UID is null!");
					}else{
						mProgressBar.setSelPos(position);
						
						// A UID that no stored device holds is written as the device's e-mail UID,
						// and the device is sent for saving. A known UID gives the UID-exists
						// toast, and no command is sent.
						if(!GlobalAppManager.getInstance().isDeviceExist(UID)) {
							editDevice.setDeviceEmailUID(UID);

							mProgressBar.showProgressBarMode();
							mProgressBar.setProgressBarDesText(R.string.deviceconfig_deviceinfo_saving);

							// The save command goes to the editing object itself, not to a stored
							// copy.
							sendDeviceMes("COMMAND_DEVICE_LIST_SAVE_DEVICE", editDevice);
						} else {
							// the UID is already exist
							String strMes = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_UID_EXIST);
							Toast.makeText(mActivity, strMes, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
        	
        });
        
        // go to register mode fragment
        mRegTypeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftInput();
				// gotoRegisterFragment first copies every field into the editing device, so the
				// values survive this fragment being replaced.
				gotoRegisterFragment();
			}
		});
        
        // open the two-dimensional code scan screen
        mRqCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
                hideSoftInput();
                Intent openCameraIntent = new Intent(mActivity, CaptureActivity.class);
                // startActivityForResult on the activity, with request code 0, delivers the scan
                // result to the activity's onActivityResult, not to this fragment.
                mActivity.startActivityForResult(openCameraIntent, 0);
            }
        });

        mIpSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
            	hideSoftInput();
            	// Also copies the fields into the editing device before the search fragment
            	// replaces this one.
            	gotoDeviceSearchFragment();
            }
        });

        // Each clear button empties its field. setText("") also fires that field's TextWatcher,
        // which stores the empty value in the device.
        mClearDeviceName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
                mDeviceNameEditText.setText("");
                mClearDeviceName.setVisibility(View.INVISIBLE);
                mDeviceNameEditText.requestFocus();
            }
        });

        mClearIp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
                mIpDomainAddressEditText.setText("");
                mClearIp.setVisibility(View.INVISIBLE);
                mIpDomainAddressEditText.requestFocus();
            }
        });

        mClearPort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
                mIpDomainPortEditText.setText("");
                mClearPort.setVisibility(View.INVISIBLE);
                mIpDomainPortEditText.requestFocus();
            }
        });

        mClearEmail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
                mEmailDomainEditText.setText("");
                mClearEmail.setVisibility(View.INVISIBLE);
                mEmailDomainEditText.requestFocus();
            }
        });

        mClearUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
                mUserNameEditText.setText("");
                mClearUser.setVisibility(View.INVISIBLE);
                mUserNameEditText.requestFocus();
            }
        });

        mClearQrCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
                mUidEditText.setText("");
                mClearQrCode.setVisibility(View.INVISIBLE);
                mUidEditText.requestFocus();
            }
        });
        
        mClearDeviceName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
                mDeviceNameEditText.setText("");
                mClearDeviceName.setVisibility(View.INVISIBLE);
                mDeviceNameEditText.requestFocus();
            }
        });
        
        mClearPassWord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
                mPasswordEditText.setText("");
                mClearPassWord.setVisibility(View.INVISIBLE);
                mPasswordEditText.requestFocus();
            }
        });
        
        
        mDeviceNameEditText.addTextChangedListener(new TextWatcher() {
        	// The device is fetched once, when setListener builds this watcher, and each later
        	// change is written into that same object. The watchers below follow the same pattern
        	// for their own field and clear button.
        	Device device = GlobalAppManager.getInstance().getEdittingDevice();
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!mDeviceNameEditText.getText().toString().equals("")){
                   mClearDeviceName.setVisibility(View.VISIBLE);
                }else{
               	   mClearDeviceName.setVisibility(View.INVISIBLE);
                }
				device.setDeviceName(mDeviceNameEditText.getText().toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        mUidEditText.addTextChangedListener(new TextWatcher() {
        	Device device = GlobalAppManager.getInstance().getEdittingDevice();
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!mUidEditText.getText().toString().equals("")){
                   mClearQrCode.setVisibility(View.VISIBLE);
                }else{
               	   mClearQrCode.setVisibility(View.INVISIBLE);
                }
				device.setDeviceUid(mUidEditText.getText().toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        mEmailDomainEditText.addTextChangedListener(new TextWatcher() {
        	Device device = GlobalAppManager.getInstance().getEdittingDevice();
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!mEmailDomainEditText.getText().toString().equals("")){
                   mClearEmail.setVisibility(View.VISIBLE);
                }else{
               	   mClearEmail.setVisibility(View.INVISIBLE);
                }
				device.setDeviceEmail(mEmailDomainEditText.getText().toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        mIpDomainAddressEditText.addTextChangedListener(new TextWatcher() {
        	Device device = GlobalAppManager.getInstance().getEdittingDevice();
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!mIpDomainAddressEditText.getText().toString().equals("")){
                   mClearIp.setVisibility(View.VISIBLE);
                }else{
               	   mClearIp.setVisibility(View.INVISIBLE);
                }
				device.setDeviceIpAddress(mIpDomainAddressEditText.getText().toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        mIpDomainPortEditText.addTextChangedListener(new TextWatcher() {
        	Device device = GlobalAppManager.getInstance().getEdittingDevice();
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!mIpDomainPortEditText.getText().toString().equals("")){
                   mClearPort.setVisibility(View.VISIBLE);
                }else{
               	   mClearPort.setVisibility(View.INVISIBLE);
                }
				device.setDevicePort(mIpDomainPortEditText.getText().toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        mUserNameEditText.addTextChangedListener(new TextWatcher() {
        	Device device = GlobalAppManager.getInstance().getEdittingDevice();
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!mUserNameEditText.getText().toString().equals("")){
                   mClearUser.setVisibility(View.VISIBLE);
                }else{
             	   mClearUser.setVisibility(View.INVISIBLE);
                }
				device.setUserName(mUserNameEditText.getText().toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
        	Device device = GlobalAppManager.getInstance().getEdittingDevice();
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!mPasswordEditText.getText().toString().equals("")){
                    mClearPassWord.setVisibility(View.VISIBLE);
                }else{
             	    mClearPassWord.setVisibility(View.INVISIBLE);
                }
				device.setPassword(mPasswordEditText.getText().toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        
    }
    
    
    /**
     * Validates and stores the editing device, then acts on deviceAction,
     * "COMMAND_EDIT_SAVE_DEVICE" or "COMMAND_EDIT_START_PREVIEW". A null action does nothing, and
     * any other string only stores the device. A command is sent only when the stored copy has no
     * channels or the host changed. Otherwise a preview action goes straight to
     * gotoPreviewFromEidt and a save action stops after storing.
     */
    public void saveToDbAction(String deviceAction){
    	if(null != deviceAction){
			Device device = GlobalAppManager.getInstance().getEdittingDevice();
			
			hideSoftInput();

			// for the host information check
			if(GlobalAppManager.getInstance().isDeviceHostExist(device) == 0){    
				String strMes = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_IP_EXIST);
				Toast.makeText(mActivity, strMes, Toast.LENGTH_SHORT).show();
			}else if(GlobalAppManager.getInstance().isDeviceHostExist(device) == 1){
				String strMes = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_UID_EXIST);
				Toast.makeText(mActivity, strMes, Toast.LENGTH_SHORT).show();
			}else if(GlobalAppManager.getInstance().isDeviceHostExist(device) == 2){
				String strMes = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_EMAIL_EXIST);
				Toast.makeText(mActivity, strMes, Toast.LENGTH_SHORT).show();
			}else{
				
				// Taken before addDevice and updateDevice below, for the same reason as in the
				// right-button handler. Its value is reused after saving, when the stored copy
				// already matches.
				Boolean isHostChangeBoolean = isHostChange();
				if(device.getChannelCount() == 0 || isHostChangeBoolean == true){
					// The progress bar shows only on the close-and-resend path. A device with
					// channels and an unchanged host gets no progress display.
					mUIHandler.post(new Runnable() {
						public void run() {
							mProgressBar.setVisibility(View.VISIBLE);
							if(device.getRegMode() == Device.REMODE_EMAIL){
								mProgressBar.setProgressBarDesText(R.string.deviceconfig_deviceinfo_quering);
							}else{
							    mProgressBar.setProgressBarDesText(R.string.deviceconfig_deviceinfo_saving);
							}
						}
	                });


				    if(GlobalAppManager.getInstance().isDeviceExist(device) == true){
				    	Device glDevice = GlobalAppManager.getInstance().getDeviceByDeviceID(device.getDeviceId());
				    	sendDeviceMes("COMMAND_CLOSE_CURDEVICE", glDevice);
				    }
				    
				}

				GlobalAppManager.getInstance().addDevice(device);
				GlobalAppManager.getInstance().updateDevice(device);
				
				// Re-read after saving, so the channel-count test sees the stored value rather
				// than the editing object's.
				Device saveEditDevice = GlobalAppManager.getInstance().getDeviceByDeviceID(device.getDeviceId());
				if(0 == saveEditDevice.getChannelCount() || isHostChangeBoolean == true) {
					if("COMMAND_EDIT_SAVE_DEVICE".equals(deviceAction)){
						if(device.getRegMode() == Device.REMODE_EMAIL){
						    // Example: e-mail mode with a changed address and a save action sends
						    // "SendUDPQuery". IP or UID mode in the same case sends
						    // "COMMAND_EDIT_SAVE_DEVICE".
						    sendDeviceMes("SendUDPQuery", device);
						}else{    
						    sendDeviceMes("COMMAND_EDIT_SAVE_DEVICE", device);
						}
					}else if("COMMAND_EDIT_START_PREVIEW".equals(deviceAction)){
						sendDeviceMes("COMMAND_EDIT_START_PREVIEW", device);
					}
				}else{
					if(!"COMMAND_EDIT_SAVE_DEVICE".equals(deviceAction)) {
						if("COMMAND_EDIT_START_PREVIEW".equals(deviceAction)) {
							// go to preview direct
							gotoPreviewFromEidt();
						}
					}
				}
				
			}

		}
    }
    
    /**
     * Sends a command string over the device's control channels. A null device, such as a failed
     * id lookup, is ignored.
     */
    public void sendDeviceMes(String strMes, Device device){
		if(null != device){
			device.sendCtrlChannelsMes(strMes);
		}
	}

    /**
     * Selects exactly the channels of the editing device's stored copy and switches to preview.
     * With zero channels it only shows a long toast. The editing device's id is read without a
     * null check, so an editing device must be set.
     */
    public void gotoPreviewFromEidt() {
    	Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(GlobalAppManager.getInstance().getEdittingDevice().getDeviceId());
    	if(null != device){
			if(device.getChannelCount() != 0) {
				GlobalApplication.getInstance().setLoginType(InfoManager.PREVIEW_LOGIN_TYPE_PREVIEW);
				// Every channel of every device is deselected first, then the loop marks each
				// channel of the device whose id matches. Devices with zero channels are skipped.
				// Example: three stored devices, the edited one with 4 channels, leaves exactly
				// those 4 selected.
				GlobalAppManager.getInstance().setAllChannelsNotSel();
				for(int i = 0; i < GlobalAppManager.getInstance().getDevicesCount(); i++){
					Device setSelDevice = GlobalAppManager.getInstance().getDeviceAtIndex(i);
					if(null != setSelDevice){
						if(setSelDevice.getChannelCount() != 0){
							if(setSelDevice.getDeviceId() == device.getDeviceId()){
								for(int j = 0; j < setSelDevice.getChannelCount(); j++){
									setSelDevice.getChannelList().get(j).setIsSelected(1);
				    			}
							}
						}
					}
				}
				
				// Commits the flags set above before any fragment switch.
				GlobalAppManager.getInstance().updateChannelsSelInfo();
				
				// Preview is opened first, then the device-list fragment, both through base-class
				// methods.
				gotoPreviewFragmentFromOther();
				gotoDeviceListFragment();
			} else {
				// Reached when the stored copy reports 0 channels.
				String channelCountString = this.mActivity.getResources().getString(R.string.device_edit_no_channels_count);
				Toast.makeText(mActivity, channelCountString, Toast.LENGTH_LONG).show();
			}
		}
	}
    
    /**
     * Reports whether the editing device's host differs from its stored copy. A missing editing
     * device or a missing stored copy counts as changed, so a device not yet stored takes the
     * close-and-send path in saveToDbAction.
     */
    public Boolean isHostChange(){
		Boolean isHostChanged = false;
		
		Device editDevice = GlobalAppManager.getInstance().getEdittingDevice();
		if(null == editDevice){
			// No stored copy means there is nothing to compare against, so it is treated as a
			// change.
			isHostChanged = true;
		}else{
			Device glDevice = GlobalAppManager.getInstance().getDeviceByDeviceID(editDevice.getDeviceId());
			if(null == glDevice){
				isHostChanged = true;
			}else{
				// IP mode compares address and port, UID mode the UID, e-mail mode the email, all
				// ignoring case. For example, the same address with port "8000" stored and "8001"
				// edited gives true. Any other mode gives false.
				if(editDevice.getRegMode() == Device.REMODE_IP){
					if(glDevice.getDeviceIpAddress().equalsIgnoreCase(editDevice.getDeviceIpAddress())){
						if(glDevice.getDevicePort().equalsIgnoreCase(editDevice.getDevicePort())){
							isHostChanged = false;
						}else{
							isHostChanged = true;
						}
					}else{
				    	isHostChanged = true;
					}
				}else if(Device.REMODE_UID == editDevice.getRegMode()){
					if(glDevice.getDeviceUid().equalsIgnoreCase(editDevice.getDeviceUid())){
						isHostChanged = false;
					}else{
						isHostChanged = true;
					}
				}else if(Device.REMODE_EMAIL == editDevice.getRegMode()){
					if(glDevice.getDeviceEmail().equalsIgnoreCase(editDevice.getDeviceEmail())){
						isHostChanged = false;
					}else{
						isHostChanged = true;
					}
				}
			}
		}
		return isHostChanged;
	}
    
    /**
     * Returns null when the fields pass, otherwise the first matching error string. It reads the
     * text fields, and only the registration mode comes from the editing device. Example: UID mode
     * with UID "abc", a user name "admin" and an empty password returns the password-null message.
     */
    public String checkDeviceInfoLegal() {
    	String strMsg = null;
    	
    	Device editDevice = GlobalAppManager.getInstance().getEdittingDevice();   		

        // getText().toString() never returns null here, so only the empty-string halves of the
        // checks below can fire.
        String deviceName = mDeviceNameEditText.getText().toString();
        String deviceIpAddr = mIpDomainAddressEditText.getText().toString();
        String devicePort = mIpDomainPortEditText.getText().toString();
        String deviceUid = mUidEditText.getText().toString();
        String deviceEmail = mEmailDomainEditText.getText().toString();
        String deviceUserName = mUserNameEditText.getText().toString();
        String devicePassword = mPasswordEditText.getText().toString();

        // device name check
        if(deviceName == null  || deviceName.equals("")) {
            // device name is invalid
            strMsg = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_NAME_NULL);

            return strMsg;
        }

        
        
        switch(editDevice.getRegMode()) {
        // IP mode returns right after the address and port checks: the port message, or null when
        // both are set.
        case Device.REMODE_IP:
            // ip address check
        	if(deviceIpAddr == null || "".equals(deviceIpAddr)) {
                // IP invalid
                strMsg = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_ADDR_NULL);
            	
            	return strMsg;
            }

            // port check
        	if(devicePort == null || "".equals(devicePort)) {
                // host port invalid
                strMsg = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_PORT_NULL);
            }
        	// IP registration skips the user name and password checks
        	return strMsg;
        	
        // UID and e-mail modes break out of the switch and go on to the user-name and password
        // checks.
        case Device.REMODE_UID:
            // device uid check
        	if(deviceUid == null || "".equals(deviceUid)) {
                strMsg = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_UID_NULL);
            	return strMsg;
            }

        	break;
        	
        case Device.REMODE_EMAIL:
            // email address check
        	if(deviceEmail == null || "".equals(deviceEmail)) {
        		strMsg = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_EMAIL_NULL);
            	return strMsg;
            }

        	break;

        // An unrecognised mode passes as soon as the name is set.
        default:
        	return strMsg;
        }
        
        // device user name check
        if(deviceUserName == null || "".equals(deviceUserName)){
        	// user name is invalid
        	strMsg = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_USER_NAME_NULL);
        	
        	return strMsg;
        }

        // device password check
        if(devicePassword == null || "".equals(devicePassword)){
        	strMsg = InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_PASSWORD_NULL);
        	
        	return strMsg;
        }
        
        return strMsg;
	}

    /**
     * Copies all seven fields into the editing device whatever the mode, so the two navigation
     * methods keep the edits after this fragment's views are replaced.
     */
    private void saveInfoToEditDevice(){
    	Device editDevice = GlobalAppManager.getInstance().getEdittingDevice();
    	
    	String deviceName = mDeviceNameEditText.getText().toString();
        String deviceIpAddr = mIpDomainAddressEditText.getText().toString();
        String devicePort = mIpDomainPortEditText.getText().toString();
        String deviceUid = mUidEditText.getText().toString();
        String deviceEmail = mEmailDomainEditText.getText().toString();
        String deviceUserName = mUserNameEditText.getText().toString();
        String devicePassword = mPasswordEditText.getText().toString();
        
        editDevice.setDeviceName(deviceName);
        editDevice.setDeviceIpAddress(deviceIpAddr);
        editDevice.setDevicePort(devicePort);
        editDevice.setDeviceUid(deviceUid);
        editDevice.setDeviceEmail(deviceEmail);
        editDevice.setUserName(deviceUserName);
        editDevice.setPassword(devicePassword);
    }
    
    public void gotoRegisterFragment() {
    	// need to save the information first
    	saveInfoToEditDevice();
    	
    	FragmentManager deviceFragmentManager = getFragmentManager();

        FragmentTransaction deviceFragmentTransaction = deviceFragmentManager.beginTransaction();

        DeviceConfigRegModeFragment deviceConfigRegModeFragment = new DeviceConfigRegModeFragment();

        // replace removes this fragment from the container. The new fragment is tagged with its
        // getClassName value.
        deviceFragmentTransaction.replace(R.id.deviceconfig_fragment_container, deviceConfigRegModeFragment, DeviceConfigRegModeFragment.getClassName());
    	deviceFragmentTransaction.commit();
    }
    
    public void gotoDeviceSearchFragment() {
		// need to save the information first
    	saveInfoToEditDevice();
    	
		FragmentManager deviceFragmentManager = getFragmentManager();

        FragmentTransaction deviceFragmentTransaction = deviceFragmentManager.beginTransaction();

        DeviceConfigDeviceSearchFragment deviceConfigRegModeFragment = new DeviceConfigDeviceSearchFragment();

        deviceFragmentTransaction.replace(R.id.deviceconfig_fragment_container, deviceConfigRegModeFragment, DeviceConfigDeviceSearchFragment.getClassName());
    	deviceFragmentTransaction.commit();
	}
    
    /**
     * Sends an e-mail query for the stored copy of the editing device, then posts either the UID
     * list or a failure message to the UI. It returns the query result, or false when no stored
     * copy exists.
     */
    private Boolean udpQuery(Bundle msg){
    	Boolean ret = false;
		Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(GlobalAppManager.getInstance().getEdittingDevice().getDeviceId());
		if(null == device){
			ret = false;
		}else{
			// The query runs on the calling thread. Only the UI changes are posted.
			ret = device.sendQueryToServer(device.getDeviceEmail());
			// ret is reassigned above, so Java won't let the Runnable capture it. ret2 is never
			// reassigned, so it can be captured.
			Boolean ret2 = ret;
			mUIHandler.post(new Runnable() {
                public void run() {
				  if(ret2){  
				    ArrayList<String> uidList = new ArrayList<String>();
				    ReceiveInfo receiveInfo = device.getReceiveInfo();
				    if(null == receiveInfo){
					    Log.e(TAG, "reciveInfo is null!!");
					    mProgressBar.setVisibility(View.GONE);
					    return;
				    }
				    // UIDs are added in receive-info order, which is the order the UID list item
				    // listener relies on for position.
				    for(int i = 0; i < receiveInfo.getUdpDeviceInfos().size(); i++){
				  	   String uid = receiveInfo.getUdpDeviceInfos().get(i).getDeviceUID();
				  	   uidList.add(uid);
			        }
				
				    // Switches the progress bar from its spinner to the selectable UID list.
				    mProgressBar.showUIDListMode();
				    mProgressBar.setUIDListData(uidList);
				  }else{
				    mProgressBar.setVisibility(View.GONE);
				    Device editDevice = GlobalAppManager.getInstance().getEdittingDevice();
		        		
				    if(null == editDevice){
						Log.e("udpQuery", "editDevice is null");
					}else{
					    // On failure the query-failed text goes into the channel-count field in
					    // place of a number.
					    mChannelCountEditText.setText(R.string.deviceconfig_deviceinfo_query_failed);
				    }
				    
				  }
				}
            });
		}
		
		return ret;
    }
    
    /**
     * Thin public wrapper that returns udpQuery's result.
     */
    public boolean messageUDPQuery(Bundle msg){
    	boolean ret = false;
    	ret = udpQuery(msg);
    	return ret;
    }
    
    /**
     * Opens the stored copy of the editing device if needed, stores its channel count and push
     * flag, selects its channels for preview and posts the count to the UI. It returns true
     * whenever a stored copy is found, even if opening fails, and false only when there is none.
     */
    public boolean messageSaveDevic(Bundle msg) {
    	boolean ret = false;
		
		Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(GlobalAppManager.getInstance().getEdittingDevice().getDeviceId());
		if(null != device){
			if(device.getIsDeviceOpen()==false){
			    device.openDevice();
			}
			// Read before knowing whether the open worked. It is stored only if the device reports
			// open; otherwise the count is forced to 0.
			int openDeviceRet = device.getDeviceCallbackInfo().getChannelNum();
			ret = true;
		
			if(device.getIsDeviceOpen()){
				device.setChannelCount(openDeviceRet);
				// Info type is 1 when the callback reports push support, otherwise 0.
				device.setDeviceInfoType(device.getDeviceCallbackInfo().getCanPush() == true ? 1 : 0);
				GlobalAppManager.getInstance().updateDevice(device);
			}else{
				device.setChannelCount(0);
				GlobalAppManager.getInstance().updateDevice(device);
			}
			
			// Same select-only-this-device routine as gotoPreviewFromEidt, run here so the
			// selection matches the channel count just stored.
			GlobalApplication.getInstance().setLoginType(InfoManager.PREVIEW_LOGIN_TYPE_PREVIEW);
			GlobalAppManager.getInstance().setAllChannelsNotSel();
			for(int i = 0; i < GlobalAppManager.getInstance().getDevicesCount(); i++){
				Device setSelDevice = GlobalAppManager.getInstance().getDeviceAtIndex(i);
				if(null != setSelDevice){
					if(setSelDevice.getChannelCount() != 0){
						if(setSelDevice.getDeviceId() == device.getDeviceId()){
							for(int j = 0; j < setSelDevice.getChannelCount(); j++){
								setSelDevice.getChannelList().get(j).setIsSelected(1);
			    			}
						}
					}
				}
			}
			
			GlobalAppManager.getInstance().updateChannelsSelInfo();
		    
			mUIHandler.post(new Runnable() {
                public void run() {
               	    mProgressBar.setVisibility(View.GONE);
               	    
	        		Device editDevice = GlobalAppManager.getInstance().getEdittingDevice();
	        		if(null != editDevice){
	        			// The stored copy is looked up again when the Runnable runs, so the field
	        			// shows the count stored at that moment.
	        			int editCount = GlobalAppManager.getInstance().getDeviceByDeviceID(editDevice.getDeviceId()).getChannelCount();
	        			mChannelCountEditText.setText(String.valueOf(editCount));
	        		}
                }
            });
			
		}

		return ret;
	}
    
    /**
     * Saves and opens on the calling thread, then posts gotoPreviewFromEidt to the same handler.
     * It therefore runs after the channel-count update that messageSaveDevic posted, and reads the
     * count stored there. A zero count ends in the no-channels toast.
     */
    public void mesEditViewStartPreview(Bundle msg) {
		
		messageSaveDevic(msg);
		mUIHandler.post(new Runnable() {
            public void run() {
            	gotoPreviewFromEidt();
            }
        });
	}
    
    public void setQrClickInterface(QrClickInterface mClickInterface) {
        this.mQrClickInterface = mClickInterface;
    }

    /**
     * Requires setQrClickInterface first. With no callback set, this call throws
     * NullPointerException.
     */
    public void setUidEditText() {
        this.mQrClickInterface.qrClickAction(mUidEditText);
    }
	/**
	 * Returns TAG, the same string used for log messages in this class.
	 */
	public static String getClassName() {
        return TAG;
    }
}
