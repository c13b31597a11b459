/*
 * Lets the user pick an encoding bit rate for the channel that GlobalAppManager holds as its
 * temporary channel. The list view is wired up once the activity exists. A tap writes the chosen
 * rate into the main or sub stream encode settings of that channel, depending on which stream is
 * currently selected, then replaces this screen with DeviceConfigRemoteEncodeFragment. The back
 * button does the same replacement without changing anything.
 */
package com.elvoro.xenta.deviceconfig;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.ChannelRemoteManager;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;

import java.util.ArrayList;

public class DeviceConfigRemoteEncodeBitSelFragment extends BaseControlFragment
{
	
	private final static String TAG = "DeviceConfigRemoteEncodeBitSelFragment";
	protected Button mLeftButton;
	protected Button mRightButton;
	protected TextView mTitle;
	
	private RelativeLayout  mNavigationLayout;
	
	private ListView mbitRatesListView;
	private RemoteBitRateAdapter mBitRateSelAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		return inflater.inflate(R.layout.remote_config_encode_bitrate_sel_fragment, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    findViews();
	}
	
	/**
	 * Must run before setListener, which it calls last, because the listeners go on mLeftButton
	 * and mbitRatesListView, which are assigned here.
	 */
	public void findViews()
	{
		// set navigation bar
			mNavigationLayout = (RelativeLayout)mActivity.findViewById(R.id.remote_ecode_bitrate_sel_navigationbar);
			mLeftButton = (Button)mNavigationLayout.findViewById(R.id.base_left_button);
			mTitle = (TextView)mNavigationLayout.findViewById(R.id.base_navigationbar_title);
			mRightButton = (Button)mNavigationLayout.findViewById(R.id.base_right_button);
						
			mTitle.setText(R.string.remote_config_encode_bitRate_title);
		
			mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
			mLeftButton.setVisibility(View.VISIBLE);
			mRightButton.setVisibility(View.INVISIBLE);		
	
			
			// set bitrate sel list
			mbitRatesListView = (ListView) mActivity.findViewById(R.id.remote_encode_bitrate_sel_listview); 
			mBitRateSelAdapter = new RemoteBitRateAdapter(mActivity);		
			mbitRatesListView.setAdapter(mBitRateSelAdapter);	
		
			
		setListener();
	}	
	
	public void setListener()
	{
		// setlistener for navigation bar
		mLeftButton.setOnClickListener(new View.OnClickListener() {	
		    @Override
		    public void onClick(View v) {
		    	gotoEncodeFragment();
		    }
		});
		
		mbitRatesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no temporary channel the tap is ignored: nothing is stored and the screen
				// stays.
				Channel tmpChannel = getTmpChannel();
				
				if (null != tmpChannel)
				{
					ChannelRemoteManager.EncodeCurentSel encodeCurentSel = tmpChannel.getChannelRemoteManager().getEncodeCurentSel();
					
					int streamSel = encodeCurentSel.getStreamSel();
					// 1: sub stream, 0: main stream
					if (1 == streamSel)
					{
						encodeCurentSel.getSubEncodeSel().getResolutionSel();
						ArrayList<Long> bitArray = getTmpChannel().getChannelRemoteManager().getCurAbllity().getSubProfile().getBitRateArrayList();
						// The tapped position indexes the bit-rate list of the sub profile of the
						// current capability, and the rate is written only when
						// GlobalApplication.isInList accepts that position for the list size.
						if (GlobalApplication.isInList(position, bitArray.size()))
						{							
							encodeCurentSel.getSubEncodeSel().getEncodeCFG().setBitRate(bitArray.get(position));
						}						
					}
					else if (0 == streamSel)
					{
						encodeCurentSel.getMainEncodeSel().getResolutionSel();
						ArrayList<Long> bitArray = getTmpChannel().getChannelRemoteManager().getCurAbllity().getMainProfile().getBitRateArrayList();
						// Same as the sub stream branch, but the bit-rate list comes from the main
						// profile and the rate goes into the main encode config.
						if (GlobalApplication.isInList(position, bitArray.size()))
						{
							encodeCurentSel.getMainEncodeSel().getEncodeCFG().setBitRate(bitArray.get(position));
						}
						
					}
					// Reached for any stream value, so a value other than 0 or 1 still redraws the
					// list and returns to the encode screen with nothing stored.
					mBitRateSelAdapter.notifyDataSetChanged();
					gotoEncodeFragment();
				}	
			}
			
		});
	}	
	
	/**
	 * Each call builds a new DeviceConfigRemoteEncodeFragment and puts it in
	 * deviceconfig_fragment_container in place of this fragment, tagged by its class name. This
	 * transaction adds no back-stack entry.
	 */
	public void gotoEncodeFragment()
	{		
 	   	FragmentManager fm = getFragmentManager();
 	   	FragmentTransaction ft = fm.beginTransaction();
 	   	DeviceConfigRemoteEncodeFragment channelFragement = new DeviceConfigRemoteEncodeFragment();
		ft.replace(R.id.deviceconfig_fragment_container, channelFragement,DeviceConfigRemoteEncodeFragment.getClassName());
		ft.commit();		
	}
	
	
	public Channel getTmpChannel()
	{
		return GlobalAppManager.getInstance().getTmpChannel();
	}
	

	/**
	 * Returns the same text as TAG.
	 */
	public static String getClassName()
	{
		return "DeviceConfigRemoteEncodeBitSelFragment";
	}
	
}
