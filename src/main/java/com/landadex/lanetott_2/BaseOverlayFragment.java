/*
 * Fragment base whose channel-change callback does nothing unless overridden.
 */
package com.landadex.lanetott_2;

import android.app.Fragment;

public class BaseOverlayFragment extends Fragment {

    public void onChannelChanged(int currentChannel) {}
}
