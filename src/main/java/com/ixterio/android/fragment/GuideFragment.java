/*
 * Shows one page of a guide sequence: newInstance stores a page index in the fragment's arguments,
 * and onCreateView reads it back to pick the image from pics. Only the last page reveals the start
 * button. Its click is passed to the host activity through the listener captured in onAttach, so
 * the host must implement onStartExperienceListener.
 */
package com.ixterio.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixterio.android.R;

public class GuideFragment extends Fragment {
	public final static String EXTRA_MESSAGE = "com.taowlan.android.eshangwang.fragment.IMAGE_ID";
	/**
	 * The array length sets the page count, and an index outside 0 to length-1 makes onCreateView
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private static final int[] pics = {R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher};
	
	onStartExperienceListener mCallback;
	
	public interface onStartExperienceListener {
		public void onStartExperienceClicked();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (onStartExperienceListener) activity;
		} catch (ClassCastException e) {
			// Fails as soon as the fragment is attached, naming the host, rather than later when
			// the button is clicked.
			throw new ClassCastException(activity.toString() + " must implement onStartExperienceListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Relies on creation through newInstance; without arguments getArguments() returns null
		// here.
		int index = getArguments().getInt(GuideFragment.EXTRA_MESSAGE);
		
		View v = inflater.inflate(R.layout.fragment_guide, container, false);
		
        ImageView iv = (ImageView) v.findViewById(R.id.iv_welcome);        
        iv.setImageResource(pics[index]);
        
        // With four entries only index 3 shows the button; on other pages it keeps whatever
        // visibility the layout gives it.
        if (index == (pics.length - 1)) {
        	Button start = (Button) v.findViewById(R.id.start_experience);
        	start.setVisibility(View.VISIBLE);
        	start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mCallback.onStartExperienceClicked();
				}
			});
        }
        
        return v;
    }
	
	public static Fragment newInstance(int index) {
		GuideFragment f = new GuideFragment();
        Bundle bdl = new Bundle(1);
        bdl.putInt(EXTRA_MESSAGE, index);
        f.setArguments(bdl);
        return f;
	}
}
