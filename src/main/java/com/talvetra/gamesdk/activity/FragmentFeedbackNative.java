/*
 * Shows the native feedback page, setting the customer-service title and wiring only the title bar
 * back view, which returns through BaseFragment.back.
 */
package com.talvetra.gamesdk.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 原生意见反馈
 * 
 */
public class FragmentFeedbackNative extends BaseFragment implements OnClickListener, FragmentBackHandler {

	private ImageView	btnBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "sdk_fragment_feedback"), null);
		initView(view);
		initEvent();
		return view;
	}

	private void initView(View view) {
		// Views are looked up by resource name through MResource rather than by generated ids.
		btnBack = (ImageView) view.findViewById(MResource.getIdByName(getActivity(), "id", "titlebar_back_btn"));

		View titileView = view.findViewById(MResource.getIdByName(getActivity(), "id", "sdk_title"));
		TextView titleText = (TextView) titileView.findViewById(MResource.getIdByName(getActivity(), "id", "title_name_tv"));
		titleText.setText(getString(MResource.getIdByName(getActivity(), "string", "sdk_connect_kefu")));
	}

	private void initEvent() {
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			super.back();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns false and does nothing else on back.
		return false;
	}

}
