/*
 * Splash screen that shows WelcomeView as its content and then opens MainActivity. The view's fade
 * thread or update dialog calls startLoadingActivity when it finishes. The isBackPress flag, set
 * by back press or by destruction, makes that call a no-op, so a late callback never starts
 * MainActivity after the splash is gone.
 */
package com.elvoro.xenta.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;
import com.elvoro.xenta.global.GlobalApplication;

public class WelcomeActivity extends Activity{
   public String TAG = "WelcomeActivity";
   /**
    * Marked volatile because the UI thread writes it while the fade thread in WelcomeView reads it
    * through startLoadingActivity.
    */
   private volatile Boolean isBackPress = false;
    @Override
    protected void onCreate(Bundle mBundle) {
    
        // Window features must be requested before content is set, so this runs ahead of
        // goToWelcomeView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);   //不显示程序的标题栏
        
        super.onCreate(mBundle);
        
        Log.e(TAG, "enter welcome!!" + this.getLocalClassName());
        goToWelcomeView();
    
    
    }
    
    /**
     * The OK button marks the application as left through GlobalApplication and then closes this
     * screen.
     */
    public void showVersionDialog(){
    
        AlertDialog alertDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.hint)
        .setMessage(R.string.low_version)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GlobalApplication.getInstance().setIsOutOfApplication(true);
                WelcomeActivity.this.finish();
                
            }
        }).show();
        alertDialog.getWindow().setWindowAnimations(R.style.PopuAnimation);
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.device_remote_bg_postion_seletor);
        
    }
  WelcomeView wv;
  /**
   * The view is created once and reused, so a second call does not decode the logo or register the
   * surface callback again.
   */
  public void goToWelcomeView() {
      if(wv == null ){
          wv = new WelcomeView(this);
      }
      this.setContentView(wv);
      
  }

  @Override
  public void onBackPressed() {
      isBackPress = true;
      this.finish();
  }

  @Override
  protected void onDestroy() {
      super.onDestroy();
      // A fade thread of this splash that ends after it was recreated opens no second MainActivity.
      isBackPress = true;
  }
  
  
  /**
   * MainActivity is started and this screen finished only if neither back press nor onDestroy has
   * set the flag.
   */
  public void startLoadingActivity() {
      if(!isBackPress){
          Intent intent = new Intent();
          intent.setClass(this,MainActivity.class);
          startActivity(intent);
          finish();
      }
    
  }

  
}
