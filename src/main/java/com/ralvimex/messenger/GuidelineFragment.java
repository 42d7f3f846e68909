package com.ralvimex.messenger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralvimex.messenger.callbacks.GuidelineCallBack;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;

/**
 * The room guidelines, shown before a room is joined while the show_ugc_guideline preference is
 * true. Agree stores false there, so the guidelines are not shown again, and calls onAgree; Deny
 * calls onDenied and leaves the preference as it is. The dialog cannot be cancelled, so one of the
 * two is always heard.
 */
public class GuidelineFragment extends DialogFragment {

    private GuidelineCallBack guidelineCallBack;

    public static GuidelineFragment newInstance() {
        return new GuidelineFragment();
    }

    public void setGuidelineCallBack(GuidelineCallBack guidelineCallBack) {
        this.guidelineCallBack = guidelineCallBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guideline, container, false);
        Button agreeButton = view.findViewById(R.id.guideline_agree);
        Button denyButton = view.findViewById(R.id.guideline_deny);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceManager.setShowGuidelinePopup(getActivity(), false);
                dismiss();
                if (guidelineCallBack != null)
                    guidelineCallBack.onAgree();
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (guidelineCallBack != null)
                    guidelineCallBack.onDenied();
            }
        });
        return view;
    }
}
