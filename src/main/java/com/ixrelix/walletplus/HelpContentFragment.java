/*
 * Shows a single help page: it reads the "position" argument and lets WalletPlusTools.helpPosition
 * fill this page's text and image views.
 */
package com.ixrelix.walletplus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class HelpContentFragment extends Fragment {
    TextView helpTextView;
    ImageView image;
    int imageId;
    String helpText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_help_content, container, false);
        helpTextView=(TextView)view.findViewById(R.id.help_text);
        image=(ImageView)view.findViewById(R.id.image);
        // The fragment needs a "position" int in its arguments; without any arguments,
        // getArguments() returns null and this line throws.
        int position=getArguments().getInt("position");
        WalletPlusTools.helpPosition(getActivity(),position,helpTextView,image);
        return view;
    }

}
