/*
 * Lock-screen UI that inflates a layout with a retry button and a Wi-Fi button, and forwards their
 * clicks to the host through the BoxLocked interface. When the host calls
 * updateMessageInformation, the background image is swapped for a message area showing the
 * server's lock message. The host is cast to BoxLocked in onAttach, so it must implement that
 * interface. Each time the fragment resumes, it broadcasts an awake action.
 */
package com.android.boxlocking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.boxlocking.R;
import com.android.boxlocking.model.ReturnLockMessageAPi;

public class BoxLockedFragment extends Fragment {

    private static final String TAG = BoxLockedFragment.class.getSimpleName();
    /**
     * Set in onAttach; both button listeners call through it.
     */
    public BoxLocked mListener;
    private Button mRetryButton;
    private Button mWifiButton;
    private ImageView mBackgroundImage;
    private RelativeLayout mMessageLayout;
    private TextView mMessageText;

    /**
     * An empty public constructor lets the framework re-create the fragment after a configuration
     * change or process restart.
     */
    public BoxLockedFragment(){

    }
    public static BoxLockedFragment newInstance() {
        return new BoxLockedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_box_locked, container, false);
        mRetryButton = rootView.findViewById(R.id.request_button);
        mWifiButton = rootView.findViewById(R.id.request_wifi);
        mBackgroundImage = rootView.findViewById(R.id.background_image);
        mMessageLayout = rootView.findViewById(R.id.message_layout);
        mMessageText = rootView.findViewById(R.id.text_message);
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.requestApiLockInfo();
            }
        });
        mWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.openWifiSettings();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement BoxLocked.
        mListener = (BoxLocked) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, including the first display and each return to the foreground.
        getActivity().sendBroadcast(new Intent("com.wetek.action.AWAKE_FROM_DREAMS"));
    }

    /**
     * Must run after onCreateView, because the view fields are null until the layout has been
     * inflated.
     */
    public void updateMessageInformation(ReturnLockMessageAPi response) {
        mBackgroundImage.setVisibility(View.GONE);
        mMessageLayout.setVisibility(View.VISIBLE);
        mMessageText.setText(response.getMessage());
    }
}
