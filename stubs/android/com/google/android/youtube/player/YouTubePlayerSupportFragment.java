// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (a jar no registry
// serves). The app names it only as the type of an unused field, so it is a plain Fragment
// that shows nothing.
package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

/**
 * Unlike the real fragment, this one has no initialize() and plays nothing.
 */
public class YouTubePlayerSupportFragment extends Fragment {
}
