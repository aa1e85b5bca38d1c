/*
 * Shows a pager of up to four recommendation covers above a grid of buttons for favorites, most
 * played, user playlists, timeline and mood station. onCreate restores each page's slot from
 * preferences, or shuffles the slots, and builds pageInfo and recommendationLists so that both
 * hold the same track list objects; the pager adapter reads recommendationLists. The curation
 * manager posts results to mHandler. The handler fills a page's shared list through
 * updateMusicCurationPlayList, sets that page's done flag in lastProcess, and switches between the
 * placeholder layout and the pager. Each menu button gets its cover art from an OrmLite query on
 * the playlist database, loaded by Picasso; this runs in onCreateView, in onStart and whenever a
 * local broadcast arrives between onStart and onStop. A three-step coach-mark overlay is built
 * after the first layout pass or in a later onStart, and each tap advances it.
 */
package com.lge.media.lgbluetoothremote2015.musiccover;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaApplication;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.MenuCoverArtCropTransform;
import com.lge.media.lgbluetoothremote2015.coachmark.CircleItem;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachItem;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachMarkView;
import com.lge.media.lgbluetoothremote2015.coachmark.PolygonItem;
import com.lge.media.lgbluetoothremote2015.coachmark.ViewHighlightItem;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.moodstation.MoodStationActivity;
import com.lge.media.lgbluetoothremote2015.musiccover.recommendation.RecommendationActivity;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.playlists.PlaylistsTabHostActivity;
import com.lge.media.lgbluetoothremote2015.playlists.favorites.FavoritesTrack;
import com.lge.media.lgbluetoothremote2015.playlists.mostplayed.MostPlayedTrack;
import com.lge.media.lgbluetoothremote2015.playlists.timeline.TimelineTrack;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.UserPlaylist;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.members.UserPlaylistMember;
import com.lge.media.lgbluetoothremote2015.widget.CreativeImageButton;
import com.lge.media.lgbluetoothremote2015.widget.PressHighlightImageButton;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fields used here but declared in MediaFragment (mActivityReference, mPreferences,
 * mMusicCurationManager, pHandler) and its helpers (setForceProgressBarVisibility,
 * isNetworkEnable, getActionBar and the send*MessageToActivity methods) carry the state shared
 * with the host activity. The four recommendation page types are the ints 50 to 53. The code ties
 * type 50 to the mood label, 51 to the genre label, 52 to the tempo label and 53 to the
 * more-like-this label.
 */
public class MusicCoverFragment extends MediaFragment {

    public static final String TAG = "MusicCoverFragment";

    /**
     * Fifteen constants, 0 through 14, which is the same count as the strings in
     * EMOTION_PDL_ARRAY, so each constant can index one query. In that array the even indexes (0,
     * 2, ... 14) filter on mood clauses only. The odd indexes join a group of mood clauses to a
     * long run of genre clauses. Mood clauses take the form "field = id == 1000", and genre
     * clauses use either that form or "field LIKE id >= 800". Keep the constants and the array in
     * the same order if either one changes.
     */
    public static final int POS_EMOTION_EASYGOING = 0;
    public static final int POS_EMOTION_SUNNY_DAY = 1;
    public static final int POS_EMOTION_GENTLE = 2;
    public static final int POS_EMOTION_PARTY = 3;
    public static final int POS_EMOTION_LIVELY = 4;
    public static final int POS_EMOTION_WORK_OUT = 5;
    public static final int POS_EMOTION_ENERGIZING = 6;
    public static final int POS_EMOTION_ROMANCE = 7;
    public static final int POS_EMOTION_CALM = 8;
    public static final int POS_EMOTION_DREAMING = 9;
    public static final int POS_EMOTION_MELANCHOLY = 10;
    public static final int POS_EMOTION_RAINY_DAY = 11;
    public static final int POS_EMOTION_GLOOMY = 12;
    public static final int POS_EMOTION_HEALING = 13;
    public static final int POS_EMOTION_AGGRESSIVE = 14;

    // Playlist generation queries by mood and genre.
    public final static String[] EMOTION_PDL_ARRAY = {
            "GENERATE PLAYLIST WHERE ((GN_Mood = 65326 == 1000) "
                    + "OR (GN_Mood = 42946 == 1000) OR (GN_Mood = 65333 == 1000))",
            "GENERATE PLAYLIST WHERE ((Gn_Mood = 42946 == 1000) OR (Gn_Mood = 65333 == 1000)) "
                    + "AND (Gn_Genre LIKE 2821 >= 800) OR  (Gn_Genre LIKE 33149 >= 800) "
                    + "OR (Gn_Genre LIKE 2832 >= 800)  OR (Gn_Genre LIKE 3017 >= 800) "
                    + "OR (Gn_Genre LIKE 33139 >= 800) OR (Gn_Genre LIKE 33125 >= 800) "
                    + "OR (Gn_Genre LIKE 33137 >= 800) "
                    + "OR ((Gn_Genre = 24010 == 1000)  OR  (Gn_Genre = 5680 == 1000)  OR "
                    + "(Gn_Genre = 5679 == 1000)  OR (Gn_Genre = 2918 == 1000)  OR "
                    + "(Gn_Genre = 2919 == 1000)  OR (Gn_Genre = 19080 == 1000)  OR "
                    + "(Gn_Genre = 2802 == 1000)  OR (Gn_Genre = 2804 == 1000)  OR "
                    + "(Gn_Genre = 2920 == 1000)  OR (Gn_Genre = 2812 == 1000)  OR "
                    + "(Gn_Genre = 2813 == 1000)  OR (Gn_Genre = 2814 == 1000)  OR "
                    + "(Gn_Genre = 2816 == 1000)  OR (Gn_Genre = 5676 == 1000)  OR "
                    + "(Gn_Genre = 2847 == 1000)  OR (Gn_Genre = 18821 == 1000)  OR "
                    + "(Gn_Genre = 2846 == 1000)  OR (Gn_Genre = 2815 == 1000)  OR "
                    + "(Gn_Genre = 2818 == 1000)  OR (Gn_Genre = 2803 == 1000)  OR "
                    + "(Gn_Genre = 2683 == 1000)  OR (Gn_Genre = 2686 == 1000)  OR "
                    + "(Gn_Genre = 2823 == 1000)  OR (Gn_Genre = 23983 == 1000)  OR "
                    + "(Gn_Genre = 2820 == 1000)  OR (Gn_Genre = 2822 == 1000)  OR "
                    + "(Gn_Genre = 18816 == 1000)  OR (Gn_Genre = 70568 == 1000)  OR "
                    + "(Gn_Genre = 2749 == 1000)  OR (Gn_Genre = 70578 == 1000)  OR "
                    + "(Gn_Genre = 2779 == 1000)  OR (Gn_Genre = 33162 == 1000)  OR "
                    + "(Gn_Genre = 2810 == 1000)  OR (Gn_Genre = 2805 == 1000)  OR "
                    + "(Gn_Genre = 2808 == 1000)  OR (Gn_Genre = 2809 == 1000)  OR "
                    + "(Gn_Genre = 2800 == 1000)  OR (Gn_Genre = 2801 == 1000)  OR "
                    + "(Gn_Genre = 2843 == 1000)  OR (Gn_Genre = 2844 == 1000)  OR "
                    + "(Gn_Genre = 2789 == 1000)  OR (Gn_Genre = 3391 == 1000)  OR "
                    + "(Gn_Genre = 3477 == 1000)  OR (Gn_Genre = 18874 == 1000)  OR "
                    + "(Gn_Genre = 3478 == 1000)  OR (Gn_Genre = 3464 == 1000)  OR "
                    + "(Gn_Genre = 19084 == 1000)  OR (Gn_Genre = 19041 == 1000)  OR "
                    + "(Gn_Genre = 3466 == 1000)  OR (Gn_Genre = 3471 == 1000)  OR "
                    + "(Gn_Genre = 3465 == 1000)  OR (Gn_Genre = 4314 == 1000)  OR "
                    + "(Gn_Genre = 3470 == 1000)  OR (Gn_Genre = 3467 == 1000)  OR "
                    + "(Gn_Genre = 3469 == 1000)  OR (Gn_Genre = 3472 == 1000)  OR "
                    + "(Gn_Genre = 3476 == 1000)  OR (Gn_Genre = 4312 == 1000)  OR "
                    + "(Gn_Genre = 5678 == 1000)  OR (Gn_Genre = 2916 == 1000)  OR "
                    + "(Gn_Genre = 2917 == 1000)  OR (Gn_Genre = 2921 == 1000)  OR "
                    + "(Gn_Genre = 71102 == 1000)  OR (Gn_Genre = 2853 == 1000)  OR "
                    + "(Gn_Genre = 19000 == 1000)  OR (Gn_Genre = 23986 == 1000)  OR "
                    + "(Gn_Genre = 2936 == 1000)  OR (Gn_Genre = 2937 == 1000)  OR "
                    + "(Gn_Genre = 2934 == 1000)  OR (Gn_Genre = 2935 == 1000)  OR "
                    + "(Gn_Genre = 2933 == 1000)  OR (Gn_Genre = 2931 == 1000)  OR "
                    + "(Gn_Genre = 2932 == 1000)  OR (Gn_Genre = 5675 == 1000) OR "
                    + "(Gn_Genre = 33160 == 1000) OR (Gn_Genre = 2832 == 1000) "
                    + "OR (Gn_Genre = 2830 == 1000) OR (Gn_Genre = 2831 == 1000) "
                    + "OR (Gn_Genre = 23641 == 1000) OR (Gn_Genre = 2829 == 1000) OR (Gn_Genre = 33227 == 1000) "
                    + "OR (Gn_Genre = 2834 == 1000) OR (Gn_Genre = 2833 == 1000) "
                    + "OR (Gn_Genre = 2835 == 1000) OR (Gn_Genre = 2836 == 1000) OR (Gn_Genre = 2842 == 1000) "
                    + "OR (Gn_Genre = 2841 == 1000) OR (Gn_Genre = 2817 == 1000) OR (Gn_Genre = 2825 == 1000) "
                    + "OR (Gn_Genre = 23642 == 1000) OR (Gn_Genre = 18820 == 1000) "
                    + "OR (Gn_Genre = 2840 == 1000) OR (Gn_Genre = 2827 == 1000) OR (Gn_Genre = 3122 == 1000) "
                    + "OR (Gn_Genre = 2828 == 1000) OR (Gn_Genre = 2826 == 1000) OR (Gn_Genre = 2839 == 1000) "
                    + "OR (Gn_Genre = 2837 == 1000) OR (Gn_Genre = 2838 == 1000) "
                    + "OR (Gn_Genre = 3000 == 1000) OR (Gn_Genre = 3001 == 1000) OR (Gn_Genre = 2999 == 1000) "
                    + "OR (Gn_Genre = 2998 == 1000) OR (Gn_Genre = 19010 == 1000) "
                    + "OR (Gn_Genre = 19008 == 1000) OR (Gn_Genre = 3013 == 1000) "
                    + "OR (Gn_Genre = 3012 == 1000) OR (Gn_Genre = 2997 == 1000) "
                    + "OR (Gn_Genre = 3002 == 1000) OR (Gn_Genre = 19007 == 1000) "
                    + "OR (Gn_Genre = 3003 == 1000) OR (Gn_Genre = 3004 == 1000) "
                    + "OR (Gn_Genre = 3005 == 1000) OR (Gn_Genre = 3011 == 1000) "
                    + "OR (Gn_Genre = 33154 == 1000) OR (Gn_Genre = 3018 == 1000) "
                    + "OR (Gn_Genre = 3022 == 1000) OR (Gn_Genre = 3021 == 1000) "
                    + "OR (Gn_Genre = 5684 == 1000) OR (Gn_Genre = 3023 == 1000) "
                    + "OR (Gn_Genre = 19011 == 1000) OR (Gn_Genre = 3024 == 1000) "
                    + "OR (Gn_Genre = 3029 == 1000) OR (Gn_Genre = 3028 == 1000) "
                    + "OR (Gn_Genre = 70570 == 1000) OR (Gn_Genre = 3031 == 1000) "
                    + "OR (Gn_Genre = 19045 == 1000) OR (Gn_Genre = 3025 == 1000) "
                    + "OR (Gn_Genre = 3026 == 1000) OR (Gn_Genre = 3027 == 1000) "
                    + "OR (Gn_Genre = 3035 == 1000) OR (Gn_Genre = 3038 == 1000) "
                    + "OR (Gn_Genre = 3039 == 1000) OR (Gn_Genre = 3036 == 1000) "
                    + "OR (Gn_Genre = 3037 == 1000) OR (Gn_Genre = 3040 == 1000) "
                    + "OR (Gn_Genre = 3041 == 1000) OR (Gn_Genre = 3042 == 1000) "
                    + "OR (Gn_Genre = 3043 == 1000) OR (Gn_Genre = 3044 == 1000) "
                    + "OR (Gn_Genre = 3033 == 1000) OR (Gn_Genre = 3034 == 1000) "
                    + "OR (Gn_Genre = 3045 == 1000) OR (Gn_Genre = 3046 == 1000) "
                    + "OR (Gn_Genre = 2788 == 1000) OR (Gn_Genre = 33123 == 1000) "
                    + "OR (Gn_Genre = 19082 == 1000) OR (Gn_Genre = 2775 == 1000) "
                    + "OR (Gn_Genre = 2776 == 1000) OR (Gn_Genre = 2778 == 1000) "
                    + "OR (Gn_Genre = 71063 == 1000) OR (Gn_Genre = 2777 == 1000) "
                    + "OR (Gn_Genre = 2782 == 1000) OR (Gn_Genre = 33122 == 1000) "
                    + "OR (Gn_Genre = 2781 == 1000) OR (Gn_Genre = 23685 == 1000) "
                    + "OR (Gn_Genre = 2784 == 1000) OR (Gn_Genre = 2783 == 1000) "
                    + "OR (Gn_Genre = 2785 == 1000) OR (Gn_Genre = 2786 == 1000) "
                    + "OR (Gn_Genre = 2744 == 1000) OR (Gn_Genre = 33118 == 1000) "
                    + "OR (Gn_Genre = 2741 == 1000) OR (Gn_Genre = 2742 == 1000) "
                    + "OR (Gn_Genre = 2768 == 1000) OR (Gn_Genre = 33120 == 1000) "
                    + "OR (Gn_Genre = 2769 == 1000) OR (Gn_Genre = 31288 == 1000) "
                    + "OR (Gn_Genre = 2770 == 1000) OR (Gn_Genre = 2796 == 1000) "
                    + "OR (Gn_Genre = 2765 == 1000) OR (Gn_Genre = 2764 == 1000) "
                    + "OR (Gn_Genre = 33119 == 1000) OR (Gn_Genre = 33125 == 1000) "
                    + "OR (Gn_Genre = 2763 == 1000) OR (Gn_Genre = 18811 == 1000) "
                    + "OR (Gn_Genre = 18813 == 1000) OR (Gn_Genre = 18812 == 1000) "
                    + "OR (Gn_Genre = 2745 == 1000) OR (Gn_Genre = 2746 == 1000) "
                    + "OR (Gn_Genre = 2766 == 1000) OR (Gn_Genre = 18828 == 1000) "
                    + "OR (Gn_Genre = 33126 == 1000) OR (Gn_Genre = 2762 == 1000) "
                    + "OR (Gn_Genre = 2767 == 1000) OR (Gn_Genre = 4300 == 1000) "
                    + "OR (Gn_Genre = 2748 == 1000) OR (Gn_Genre = 2747 == 1000) "
                    + "OR (Gn_Genre = 2772 == 1000) OR (Gn_Genre = 2771 == 1000) "
                    + "OR (Gn_Genre = 2774 == 1000) OR (Gn_Genre = 33121 == 1000) "
                    + "OR (Gn_Genre = 2787 == 1000) OR (Gn_Genre = 2773 == 1000) "
                    + "OR (Gn_Genre = 2948 == 1000) OR (Gn_Genre = 2947 == 1000) "
                    + "OR (Gn_Genre = 2956 == 1000) OR (Gn_Genre = 2950 == 1000) "
                    + "OR (Gn_Genre = 33151 == 1000) OR (Gn_Genre = 2958 == 1000) "
                    + "OR (Gn_Genre = 2961 == 1000) OR (Gn_Genre = 18997 == 1000) OR (Gn_Genre = 18998 == 1000) "
                    + "OR (Gn_Genre = 2955 == 1000) OR (Gn_Genre = 5683 == 1000) "
                    + "OR (Gn_Genre = 2949 == 1000) OR (Gn_Genre = 2957 == 1000) "
                    + "OR (Gn_Genre = 2959 == 1000) OR (Gn_Genre = 2963 == 1000) "
                    + "OR (Gn_Genre = 2962 == 1000) OR (Gn_Genre = 33137 == 1000) "
                    + "OR (Gn_Genre = 71099 == 1000) OR (Gn_Genre = 33152 == 1000) "
                    + "OR (Gn_Genre = 2940 == 1000) OR (Gn_Genre = 18999 == 1000) "
                    + "OR (Gn_Genre = 5682 == 1000) OR (Gn_Genre = 2939 == 1000) "
                    + "OR (Gn_Genre = 2951 == 1000) OR (Gn_Genre = 2953 == 1000) "
                    + "OR (Gn_Genre = 2952 == 1000) OR (Gn_Genre = 2954 == 1000) "
                    + "OR (Gn_Genre = 2942 == 1000) OR (Gn_Genre = 2945 == 1000) "
                    + "OR (Gn_Genre = 2943 == 1000) OR (Gn_Genre = 2944 == 1000) "
                    + "OR (Gn_Genre = 2946 == 1000) OR (Gn_Genre = 2960 == 1000) "
                    + "OR (Gn_Genre = 2941 == 1000) OR (Gn_Genre = 24012 == 1000) "
                    + "OR (Gn_Genre = 19002 == 1000))",
            "GENERATE PLAYLIST WHERE ((GN_Mood = 42945 == 1000) OR " +
                    "(GN_Mood = 65325 == 1000) OR (GN_Mood = 65323 == 1000) OR (GN_Mood = 42497 == 1000))",
            "GENERATE PLAYLIST WHERE ((Gn_Mood = 42960 == 1000) "
                    + "OR (Gn_Mood = 42961 == 1000)) AND ((Gn_Genre LIKE 2854 >= 800) "
                    + "OR (Gn_Genre LIKE 33187 >= 800) OR (Gn_Genre LIKE 33131 >= 800) "
                    + "OR (Gn_Genre LIKE 33137 >= 800) OR (Gn_Genre LIKE 3339 >= 800) OR "
                    + "(Gn_Genre = 2849 == 1000) OR (Gn_Genre = 2854 == 1000) OR "
                    + "(Gn_Genre = 2852 == 1000) OR (Gn_Genre = 33185 == 1000) OR "
                    + "(Gn_Genre = 31316 == 1000) OR (Gn_Genre = 2851 == 1000) OR "
                    + "(Gn_Genre = 2856 == 1000) OR (Gn_Genre = 2850 == 1000) OR"
                    + " (Gn_Genre = 2855 == 1000) OR (Gn_Genre = 2874 == 1000) OR "
                    + "(Gn_Genre = 2875 == 1000) OR (Gn_Genre = 2873 == 1000) OR "
                    + "(Gn_Genre = 70572 == 1000) OR (Gn_Genre = 33186 == 1000) OR "
                    + "(Gn_Genre = 71070 == 1000) OR (Gn_Genre = 2872 == 1000) OR"
                    + " (Gn_Genre = 18823 == 1000) OR (Gn_Genre = 71068 == 1000) OR "
                    + "(Gn_Genre = 2876 == 1000) OR (Gn_Genre = 18824 == 1000) OR "
                    + "(Gn_Genre = 2877 == 1000) OR (Gn_Genre = 2880 == 1000) OR "
                    + "(Gn_Genre = 33192 == 1000) OR (Gn_Genre = 71071 == 1000) OR "
                    + "(Gn_Genre = 2878 == 1000) OR (Gn_Genre = 4303 == 1000) OR "
                    + "(Gn_Genre = 5677 == 1000) OR (Gn_Genre = 2879 == 1000) OR "
                    + "(Gn_Genre = 2871 == 1000) OR (Gn_Genre = 2870 == 1000) OR "
                    + "(Gn_Genre = 71065 == 1000) OR (Gn_Genre = 2861 == 1000) OR "
                    + "(Gn_Genre = 2862 == 1000) OR (Gn_Genre = 33191 == 1000) OR "
                    + "(Gn_Genre = 2860 == 1000) OR (Gn_Genre = 2912 == 1000) OR "
                    + "(Gn_Genre = 24013 == 1000) OR (Gn_Genre = 2911 == 1000) OR "
                    + "(Gn_Genre = 2859 == 1000) OR (Gn_Genre = 2792 == 1000) OR "
                    + "(Gn_Genre = 2914 == 1000) OR (Gn_Genre = 70567 == 1000) OR "
                    + "(Gn_Genre = 70571 == 1000) OR (Gn_Genre = 4304 == 1000) OR "
                    + "(Gn_Genre = 18827 == 1000) OR (Gn_Genre = 2886 == 1000) OR "
                    + "(Gn_Genre = 2887 == 1000) OR (Gn_Genre = 19085 == 1000) OR "
                    + "(Gn_Genre = 18826 == 1000) OR (Gn_Genre = 18825 == 1000) OR "
                    + "(Gn_Genre = 71066 == 1000) OR (Gn_Genre = 2743 == 1000) OR "
                    + "(Gn_Genre = 2888 == 1000) OR (Gn_Genre = 2889 == 1000) OR "
                    + "(Gn_Genre = 2863 == 1000) OR (Gn_Genre = 2864 == 1000) OR "
                    + "(Gn_Genre = 18830 == 1000) OR (Gn_Genre = 18829 == 1000) OR "
                    + "(Gn_Genre = 2882 == 1000) OR (Gn_Genre = 2884 == 1000) OR "
                    + "(Gn_Genre = 2892 == 1000) OR (Gn_Genre = 2894 == 1000) OR "
                    + "(Gn_Genre = 2890 == 1000) OR (Gn_Genre = 2895 == 1000) OR "
                    + "(Gn_Genre = 2896 == 1000) OR (Gn_Genre = 2897 == 1000) OR "
                    + "(Gn_Genre = 2893 == 1000) OR (Gn_Genre = 2898 == 1000) OR "
                    + "(Gn_Genre = 2901 == 1000) OR (Gn_Genre = 2902 == 1000) OR "
                    + "(Gn_Genre = 2903 == 1000) OR (Gn_Genre = 18832 == 1000) OR "
                    + "(Gn_Genre = 71064 == 1000) OR (Gn_Genre = 18831 == 1000) OR "
                    + "(Gn_Genre = 2899 == 1000) OR (Gn_Genre = 2905 == 1000) OR "
                    + "(Gn_Genre = 2904 == 1000) OR (Gn_Genre = 2868 == 1000) OR "
                    + "(Gn_Genre = 2900 == 1000) OR (Gn_Genre = 2909 == 1000) OR "
                    + "(Gn_Genre = 2906 == 1000) OR (Gn_Genre = 2907 == 1000) OR "
                    + "(Gn_Genre = 2910 == 1000) OR (Gn_Genre = 2908 == 1000) OR "
                    + "(Gn_Genre = 19052 == 1000) OR (Gn_Genre = 2971 == 1000) OR "
                    + "(Gn_Genre = 2994 == 1000) OR (Gn_Genre = 2973 == 1000) OR "
                    + "(Gn_Genre = 2982 == 1000) OR (Gn_Genre = 2976 == 1000) OR "
                    + "(Gn_Genre = 2978 == 1000) OR (Gn_Genre = 2977 == 1000) OR "
                    + "(Gn_Genre = 31364 == 1000) OR (Gn_Genre = 18822 == 1000) OR "
                    + "(Gn_Genre = 19001 == 1000) OR (Gn_Genre = 2975 == 1000) OR "
                    + "(Gn_Genre = 2974 == 1000) OR (Gn_Genre = 2989 == 1000) OR "
                    + "(Gn_Genre = 4306 == 1000) OR (Gn_Genre = 2986 == 1000) OR "
                    + "(Gn_Genre = 19005 == 1000) OR (Gn_Genre = 2987 == 1000) OR "
                    + "(Gn_Genre = 2990 == 1000) OR (Gn_Genre = 2988 == 1000) OR "
                    + "(Gn_Genre = 2991 == 1000) OR (Gn_Genre = 2992 == 1000) OR "
                    + "(Gn_Genre = 2969 == 1000) OR (Gn_Genre = 2981 == 1000) OR "
                    + "(Gn_Genre = 23639 == 1000) OR (Gn_Genre = 2995 == 1000) OR "
                    + "(Gn_Genre = 2993 == 1000) OR "
                    + "(Gn_Genre = 2948 == 1000) OR  (Gn_Genre = 2947 == 1000) OR "
                    + " (Gn_Genre = 2956 == 1000) OR  (Gn_Genre = 2950 == 1000) OR  "
                    + "(Gn_Genre = 33151 == 1000) OR (Gn_Genre = 2958 == 1000) OR "
                    + " (Gn_Genre = 2961 == 1000) OR  (Gn_Genre = 18997 == 1000) OR "
                    + "(Gn_Genre = 18998 == 1000) OR (Gn_Genre = 2955 == 1000) OR "
                    + " (Gn_Genre = 5683 == 1000) OR  (Gn_Genre = 2949 == 1000) OR "
                    + " (Gn_Genre = 2957 == 1000) OR  (Gn_Genre = 2959 == 1000) OR "
                    + " (Gn_Genre = 2963 == 1000) OR  (Gn_Genre = 2962 == 1000) OR "
                    + " (Gn_Genre = 33137 == 1000) OR (Gn_Genre = 71099 == 1000) OR "
                    + "(Gn_Genre = 33152 == 1000) OR (Gn_Genre = 2940 == 1000) OR "
                    + " (Gn_Genre = 18999 == 1000) OR (Gn_Genre = 5682 == 1000) OR "
                    + " (Gn_Genre = 2939 == 1000) OR  (Gn_Genre = 2951 == 1000) OR "
                    + " (Gn_Genre = 2953 == 1000) OR  (Gn_Genre = 2952 == 1000) OR "
                    + " (Gn_Genre = 2954 == 1000) OR  (Gn_Genre = 2942 == 1000) OR "
                    + " (Gn_Genre = 2945 == 1000) OR  (Gn_Genre = 2943 == 1000) OR "
                    + " (Gn_Genre = 2944 == 1000) OR  (Gn_Genre = 2946 == 1000) OR "
                    + " (Gn_Genre = 2960 == 1000) OR  (Gn_Genre = 2941 == 1000) OR "
                    + " (Gn_Genre = 24012 == 1000) OR (Gn_Genre = 19002 == 1000) OR "
                    + "(Gn_Genre = 3348 == 1000) OR (Gn_Genre = 3446 == 1000) "
                    + "OR (Gn_Genre = 3447 == 1000) OR (Gn_Genre = 3448 == 1000) "
                    + "OR (Gn_Genre = 3444 == 1000) OR (Gn_Genre = 3449 == 1000) OR "
                    + "(Gn_Genre = 3450 == 1000) OR (Gn_Genre = 3445 == 1000) OR "
                    + "(Gn_Genre = 3452 == 1000) OR (Gn_Genre = 3451 == 1000) OR "
                    + "(Gn_Genre = 31351 == 1000) OR (Gn_Genre = 3453 == 1000) OR "
                    + "(Gn_Genre = 31349 == 1000) OR (Gn_Genre = 3454 == 1000) OR "
                    + "(Gn_Genre = 3455 == 1000) OR (Gn_Genre = 3456 == 1000) OR "
                    + "(Gn_Genre = 3457 == 1000) OR (Gn_Genre = 3458 == 1000) OR "
                    + "(Gn_Genre = 3459 == 1000) OR (Gn_Genre = 18880 == 1000) OR "
                    + "(Gn_Genre = 3337 == 1000) OR (Gn_Genre = 3440 == 1000) "
                    + "OR (Gn_Genre = 3439 == 1000) OR (Gn_Genre = 18878 == 1000) OR "
                    + "(Gn_Genre = 71056 == 1000) OR (Gn_Genre = 33212 == 1000) OR "
                    + "(Gn_Genre = 4311 == 1000) OR (Gn_Genre = 18879 == 1000) OR "
                    + "(Gn_Genre = 3441 == 1000) OR (Gn_Genre = 18877 == 1000) OR "
                    + "(Gn_Genre = 31348 == 1000) OR (Gn_Genre = 3442 == 1000) OR "
                    + "(Gn_Genre = 3443 == 1000) OR (Gn_Genre = 3394 == 1000) OR "
                    + "(Gn_Genre = 3416 == 1000) OR (Gn_Genre = 3393 == 1000) OR "
                    + "(Gn_Genre = 3395 == 1000) OR (Gn_Genre = 33215 == 1000) OR "
                    + "(Gn_Genre = 3380 == 1000) OR (Gn_Genre = 3417 == 1000) OR "
                    + "(Gn_Genre = 3422 == 1000) OR (Gn_Genre = 3397 == 1000) OR "
                    + "(Gn_Genre = 3398 == 1000) OR (Gn_Genre = 3399 == 1000) OR "
                    + "(Gn_Genre = 3396 == 1000) OR (Gn_Genre = 3363 == 1000) OR "
                    + "(Gn_Genre = 3400 == 1000) OR (Gn_Genre = 3382 == 1000) OR "
                    + "(Gn_Genre = 3379 == 1000) OR (Gn_Genre = 3403 == 1000) OR "
                    + "(Gn_Genre = 3381 == 1000) OR (Gn_Genre = 3367 == 1000) OR "
                    + "(Gn_Genre = 3360 == 1000) OR (Gn_Genre = 18873 == 1000) OR "
                    + "(Gn_Genre = 3384 == 1000) OR (Gn_Genre = 3377 == 1000) OR "
                    + "(Gn_Genre = 3369 == 1000) OR (Gn_Genre = 3371 == 1000) OR "
                    + "(Gn_Genre = 3347 == 1000) OR (Gn_Genre = 3362 == 1000) OR "
                    + "(Gn_Genre = 5693 == 1000) OR (Gn_Genre = 3365 == 1000) OR "
                    + "(Gn_Genre = 3341 == 1000) OR (Gn_Genre = 3374 == 1000) OR "
                    + "(Gn_Genre = 33214 == 1000) OR (Gn_Genre = 3339 == 1000) OR "
                    + "(Gn_Genre = 3340 == 1000) OR (Gn_Genre = 3343 == 1000) OR "
                    + "(Gn_Genre = 3342 == 1000) OR (Gn_Genre = 70582 == 1000) OR "
                    + "(Gn_Genre = 3372 == 1000) OR (Gn_Genre = 3350 == 1000) OR "
                    + "(Gn_Genre = 3351 == 1000) OR (Gn_Genre = 4310 == 1000) OR "
                    + "(Gn_Genre = 3368 == 1000) OR (Gn_Genre = 3385 == 1000) OR "
                    + "(Gn_Genre = 3383 == 1000) OR (Gn_Genre = 18866 == 1000) OR "
                    + "(Gn_Genre = 3386 == 1000) OR (Gn_Genre = 3392 == 1000) OR "
                    + "(Gn_Genre = 3388 == 1000) OR (Gn_Genre = 71057 == 1000) OR "
                    + "(Gn_Genre = 3389 == 1000) OR (Gn_Genre = 3460 == 1000) OR "
                    + "(Gn_Genre = 3387 == 1000) OR (Gn_Genre = 3390 == 1000) OR "
                    + "(Gn_Genre = 3370 == 1000) OR (Gn_Genre = 3404 == 1000) OR "
                    + "(Gn_Genre = 3473 == 1000) OR (Gn_Genre = 3349 == 1000) OR "
                    + "(Gn_Genre = 18867 == 1000) OR (Gn_Genre = 3344 == 1000) OR "
                    + "(Gn_Genre = 3352 == 1000) OR (Gn_Genre = 3361 == 1000) OR "
                    + "(Gn_Genre = 18870 == 1000) OR (Gn_Genre = 18869 == 1000) "
                    + "OR (Gn_Genre = 18868 == 1000) OR (Gn_Genre = 18875 == 1000) OR "
                    + "(Gn_Genre = 3432 == 1000) OR (Gn_Genre = 44316 == 1000) OR "
                    + "(Gn_Genre = 3435 == 1000) OR (Gn_Genre = 3431 == 1000) OR "
                    + "(Gn_Genre = 3428 == 1000) OR (Gn_Genre = 19004 == 1000) OR "
                    + "(Gn_Genre = 3378 == 1000) OR (Gn_Genre = 3434 == 1000) "
                    + "OR (Gn_Genre = 3438 == 1000) OR (Gn_Genre = 3436 == 1000) OR "
                    + "(Gn_Genre = 18876 == 1000) OR (Gn_Genre = 3427 == 1000) OR "
                    + "(Gn_Genre = 3437 == 1000) OR (Gn_Genre = 3429 == 1000) OR "
                    + "(Gn_Genre = 3364 == 1000) OR (Gn_Genre = 23981 == 1000) OR "
                    + "(Gn_Genre = 3353 == 1000) OR (Gn_Genre = 3430 == 1000) OR "
                    + "(Gn_Genre = 3354 == 1000) OR (Gn_Genre = 3376 == 1000) OR "
                    + "(Gn_Genre = 3433 == 1000) OR (Gn_Genre = 18872 == 1000) OR "
                    + "(Gn_Genre = 3356 == 1000) OR (Gn_Genre = 18871 == 1000))",
            "GENERATE PLAYLIST WHERE ((GN_Mood = 65331 == 1000) OR (GN_Mood = 65332 == 1000) " +
                    "OR (GN_Mood = 42953 == 1000))",
            "GENERATE PLAYLIST WHERE ((Gn_Mood = 42960 == 1000) OR (Gn_Mood = 42961 == 1000)) AND ((Gn_Genre LIKE 2854 >= 800) OR " +
                    "(Gn_Genre LIKE 33187 >= 800) OR (Gn_Genre = 2849 == 1000) OR (Gn_Genre = 2854 == 1000) OR (Gn_Genre = 2852 == 1000) " +
                    "OR (Gn_Genre = 33185 == 1000) OR (Gn_Genre = 31316 == 1000) OR (Gn_Genre = 2851 == 1000) OR (Gn_Genre = 2856 == 1000) " +
                    "OR (Gn_Genre = 2850 == 1000) OR (Gn_Genre = 2855 == 1000) OR (Gn_Genre = 2874 == 1000) OR (Gn_Genre = 2875 == 1000) OR " +
                    "(Gn_Genre = 2873 == 1000) OR (Gn_Genre = 70572 == 1000) OR (Gn_Genre = 33186 == 1000) OR (Gn_Genre = 71070 == 1000) OR " +
                    "(Gn_Genre = 2872 == 1000) OR (Gn_Genre = 18823 == 1000) OR (Gn_Genre = 71068 == 1000) OR (Gn_Genre = 2876 == 1000) OR " +
                    "(Gn_Genre = 18824 == 1000) OR (Gn_Genre = 2877 == 1000) OR (Gn_Genre = 2880 == 1000) OR (Gn_Genre = 33192 == 1000) OR " +
                    "(Gn_Genre = 71071 == 1000) OR (Gn_Genre = 2878 == 1000) OR (Gn_Genre = 4303 == 1000) OR (Gn_Genre = 5677 == 1000) OR " +
                    "(Gn_Genre = 2879 == 1000) OR (Gn_Genre = 2871 == 1000) OR (Gn_Genre = 2870 == 1000) OR (Gn_Genre = 71065 == 1000) OR " +
                    "(Gn_Genre = 2861 == 1000) OR (Gn_Genre = 2862 == 1000) OR (Gn_Genre = 33191 == 1000) OR (Gn_Genre = 2860 == 1000) OR " +
                    "(Gn_Genre = 2912 == 1000) OR (Gn_Genre = 24013 == 1000) OR (Gn_Genre = 2911 == 1000) OR (Gn_Genre = 2859 == 1000) OR " +
                    "(Gn_Genre = 2792 == 1000) OR (Gn_Genre = 2914 == 1000) OR (Gn_Genre = 70567 == 1000) OR (Gn_Genre = 70571 == 1000) OR " +
                    "(Gn_Genre = 4304 == 1000) OR (Gn_Genre = 18827 == 1000) OR (Gn_Genre = 2886 == 1000) OR (Gn_Genre = 2887 == 1000) OR " +
                    "(Gn_Genre = 19085 == 1000) OR (Gn_Genre = 18826 == 1000) OR (Gn_Genre = 18825 == 1000) OR (Gn_Genre = 71066 == 1000) " +
                    "OR (Gn_Genre = 2743 == 1000) OR (Gn_Genre = 2888 == 1000) OR (Gn_Genre = 2889 == 1000) OR (Gn_Genre = 2863 == 1000) OR " +
                    "(Gn_Genre = 2864 == 1000) OR (Gn_Genre = 18830 == 1000) OR (Gn_Genre = 18829 == 1000) OR (Gn_Genre = 2882 == 1000) OR " +
                    "(Gn_Genre = 2884 == 1000) OR (Gn_Genre = 2892 == 1000) OR (Gn_Genre = 2894 == 1000) OR (Gn_Genre = 2890 == 1000) OR " +
                    "(Gn_Genre = 2895 == 1000) OR (Gn_Genre = 2896 == 1000) OR (Gn_Genre = 2897 == 1000) OR (Gn_Genre = 2893 == 1000) OR " +
                    "(Gn_Genre = 2898 == 1000) OR (Gn_Genre = 2901 == 1000) OR (Gn_Genre = 2902 == 1000) OR (Gn_Genre = 2903 == 1000) OR " +
                    "(Gn_Genre = 18832 == 1000) OR (Gn_Genre = 71064 == 1000) OR (Gn_Genre = 18831 == 1000) OR (Gn_Genre = 2899 == 1000) OR " +
                    "(Gn_Genre = 2905 == 1000) OR (Gn_Genre = 2904 == 1000) OR (Gn_Genre = 2868 == 1000) OR (Gn_Genre = 2900 == 1000) OR " +
                    "(Gn_Genre = 2909 == 1000) OR (Gn_Genre = 2906 == 1000) OR (Gn_Genre = 2907 == 1000) OR (Gn_Genre = 2910 == 1000) OR " +
                    "(Gn_Genre = 2908 == 1000) OR (Gn_Genre = 19052 == 1000))",
            "GENERATE PLAYLIST WHERE ((GN_Mood = 42960 == 1000) "
                    + "OR (GN_Mood = 42961 == 1000) OR (GN_Mood = 42955 == 1000))",
            "GENERATE PLAYLIST WHERE ((Gn_Mood = 65323 == 1000) OR " +
                    "(Gn_Mood = 42954 == 1000)) AND ((Gn_Genre LIKE 3170 >= 800) "
                    + "OR (Gn_Genre LIKE 3132 >= 800) OR (Gn_Genre LIKE 33199 >= 800) "
                    + "OR (Gn_Genre LIKE 33203 >= 800) OR (Gn_Genre = 23631 == 1000) OR "
                    + "(Gn_Genre = 3164 == 1000) OR (Gn_Genre = 3168 == 1000) OR "
                    + "(Gn_Genre = 3167 == 1000) OR (Gn_Genre = 3166 == 1000) OR"
                    + " (Gn_Genre = 3159 == 1000) OR (Gn_Genre = 3165 == 1000) OR "
                    + "(Gn_Genre = 3162 == 1000) OR (Gn_Genre = 5689 == 1000) OR"
                    + " (Gn_Genre = 3160 == 1000) OR (Gn_Genre = 18837 == 1000) OR"
                    + " (Gn_Genre = 3169 == 1000) OR (Gn_Genre = 2930 == 1000) OR"
                    + " (Gn_Genre = 3161 == 1000) OR (Gn_Genre = 3163 == 1000) OR"
                    + " (Gn_Genre = 3175 == 1000) OR (Gn_Genre = 3176 == 1000) OR"
                    + " (Gn_Genre = 5688 == 1000) OR (Gn_Genre = 3177 == 1000) OR"
                    + " (Gn_Genre = 3178 == 1000) OR (Gn_Genre = 3183 == 1000) OR"
                    + " (Gn_Genre = 3185 == 1000) OR (Gn_Genre = 3186 == 1000) OR"
                    + " (Gn_Genre = 3184 == 1000) OR (Gn_Genre = 3179 == 1000) OR"
                    + " (Gn_Genre = 3180 == 1000) OR (Gn_Genre = 3181 == 1000) OR"
                    + " (Gn_Genre = 33184 == 1000) OR (Gn_Genre = 3182 == 1000) OR"
                    + " (Gn_Genre = 3172 == 1000) OR (Gn_Genre = 3170 == 1000) OR"
                    + " (Gn_Genre = 3171 == 1000) OR (Gn_Genre = 3173 == 1000) OR"
                    + " (Gn_Genre = 3174 == 1000) OR (Gn_Genre = 3097 == 1000) OR"
                    + " (Gn_Genre = 3096 == 1000) OR (Gn_Genre = 19013 == 1000) OR"
                    + " (Gn_Genre = 33194 == 1000) OR (Gn_Genre = 3117 == 1000) OR"
                    + " (Gn_Genre = 3118 == 1000) OR (Gn_Genre = 3119 == 1000) OR"
                    + " (Gn_Genre = 19014 == 1000) OR (Gn_Genre = 19015 == 1000) OR"
                    + " (Gn_Genre = 3125 == 1000) OR (Gn_Genre = 3121 == 1000) OR"
                    + " (Gn_Genre = 3114 == 1000) OR (Gn_Genre = 33195 == 1000) OR"
                    + " (Gn_Genre = 19083 == 1000) OR (Gn_Genre = 3106 == 1000) OR"
                    + " (Gn_Genre = 2964 == 1000) OR (Gn_Genre = 3102 == 1000) OR"
                    + " (Gn_Genre = 3103 == 1000) OR (Gn_Genre = 3130 == 1000) OR"
                    + " (Gn_Genre = 31346 == 1000) OR (Gn_Genre = 3131 == 1000) OR"
                    + " (Gn_Genre = 3129 == 1000) OR (Gn_Genre = 33129 == 1000) OR"
                    + " (Gn_Genre = 3123 == 1000) OR (Gn_Genre = 3124 == 1000) OR"
                    + " (Gn_Genre = 3120 == 1000) OR (Gn_Genre = 3127 == 1000) OR"
                    + " (Gn_Genre = 33196 == 1000) OR (Gn_Genre = 3128 == 1000) OR"
                    + " (Gn_Genre = 19016 == 1000) OR (Gn_Genre = 3126 == 1000) OR"
                    + " (Gn_Genre = 3107 == 1000) OR (Gn_Genre = 3104 == 1000) OR"
                    + " (Gn_Genre = 3105 == 1000) OR (Gn_Genre = 3098 == 1000) OR"
                    + " (Gn_Genre = 3109 == 1000) OR (Gn_Genre = 3110 == 1000) OR"
                    + " (Gn_Genre = 3108 == 1000) OR (Gn_Genre = 3111 == 1000) OR"
                    + " (Gn_Genre = 3112 == 1000) OR (Gn_Genre = 3336 == 1000) OR"
                    + " (Gn_Genre = 3338 == 1000) OR (Gn_Genre = 33197 == 1000) OR"
                    + " (Gn_Genre = 3133 == 1000) OR (Gn_Genre = 33198 == 1000) OR"
                    + " (Gn_Genre = 3132 == 1000) OR (Gn_Genre = 3101 == 1000) OR"
                    + " (Gn_Genre = 4308 == 1000) OR (Gn_Genre = 5687 == 1000) OR"
                    + " (Gn_Genre = 3099 == 1000) OR (Gn_Genre = 19081 == 1000) OR"
                    + " (Gn_Genre = 3095 == 1000) OR (Gn_Genre = 3100 == 1000) OR"
                    + " (Gn_Genre = 3113 == 1000) OR (Gn_Genre = 3115 == 1000) OR"
                    + " (Gn_Genre = 33128 == 1000) OR (Gn_Genre = 3116 == 1000) OR"
                    + " (Gn_Genre = 2965 == 1000) OR (Gn_Genre = 2966 == 1000) OR"
                    + " (Gn_Genre = 34593 == 1000) OR (Gn_Genre = 34595 == 1000) "
                    + "OR (Gn_Genre = 34590 == 1000) OR (Gn_Genre = 34594 == 1000) "
                    + "OR (Gn_Genre = 34591 == 1000) OR (Gn_Genre = 34592 == 1000) "
                    + "OR (Gn_Genre = 34589 == 1000) OR (Gn_Genre = 34587 == 1000) "
                    + "OR (Gn_Genre = 34586 == 1000) OR (Gn_Genre = 3208 == 1000) "
                    + "OR  (Gn_Genre = 34606 == 1000) OR (Gn_Genre = 34588 == 1000) "
                    + "OR (Gn_Genre = 34616 == 1000) OR (Gn_Genre = 34596 == 1000) "
                    + "OR (Gn_Genre = 34597 == 1000) OR (Gn_Genre = 34613 == 1000) "
                    + "OR (Gn_Genre = 34614 == 1000) OR (Gn_Genre = 34615 == 1000) "
                    + "OR (Gn_Genre = 34612 == 1000) OR (Gn_Genre = 34611 == 1000) "
                    + "OR (Gn_Genre = 34610 == 1000) OR (Gn_Genre = 34608 == 1000) "
                    + "OR (Gn_Genre = 34609 == 1000) OR (Gn_Genre = 34601 == 1000) "
                    + "OR (Gn_Genre = 34605 == 1000) OR (Gn_Genre = 34599 == 1000) "
                    + "OR (Gn_Genre = 34604 == 1000) OR (Gn_Genre = 34598 == 1000) "
                    + "OR (Gn_Genre = 34603 == 1000) OR (Gn_Genre = 34607 == 1000) "
                    + "OR (Gn_Genre = 34602 == 1000) OR (Gn_Genre = 34600 == 1000) "
                    + "OR (Gn_Genre = 3238 == 1000) OR  (Gn_Genre = 34625 == 1000) "
                    + "OR (Gn_Genre = 34628 == 1000) OR (Gn_Genre = 34627 == 1000) "
                    + "OR (Gn_Genre = 34629 == 1000) OR (Gn_Genre = 34630 == 1000) "
                    + "OR (Gn_Genre = 34626 == 1000) OR (Gn_Genre = 34649 == 1000) "
                    + "OR (Gn_Genre = 34648 == 1000) OR (Gn_Genre = 34620 == 1000) "
                    + "OR (Gn_Genre = 34621 == 1000) OR (Gn_Genre = 34617 == 1000) "
                    + "OR (Gn_Genre = 34618 == 1000) OR (Gn_Genre = 34619 == 1000) "
                    + "OR (Gn_Genre = 3209 == 1000) OR  (Gn_Genre = 34637 == 1000) "
                    + "OR (Gn_Genre = 34650 == 1000) OR (Gn_Genre = 34643 == 1000) "
                    + "OR (Gn_Genre = 34645 == 1000) OR (Gn_Genre = 34644 == 1000) "
                    + "OR (Gn_Genre = 34642 == 1000) OR (Gn_Genre = 34640 == 1000) "
                    + "OR (Gn_Genre = 34639 == 1000) OR (Gn_Genre = 34624 == 1000) "
                    + "OR (Gn_Genre = 34622 == 1000) OR (Gn_Genre = 34623 == 1000) "
                    + "OR (Gn_Genre = 34634 == 1000) OR (Gn_Genre = 34632 == 1000) "
                    + "OR (Gn_Genre = 34631 == 1000) OR (Gn_Genre = 34636 == 1000) "
                    + "OR (Gn_Genre = 34638 == 1000) OR (Gn_Genre = 34635 == 1000) "
                    + "OR (Gn_Genre = 34633 == 1000) OR (Gn_Genre = 34641 == 1000) "
                    + "OR (Gn_Genre = 34646 == 1000) OR (Gn_Genre = 19028 == 1000) "
                    + "OR (Gn_Genre = 3239 == 1000) OR  (Gn_Genre = 19026 == 1000) "
                    + "OR (Gn_Genre = 19024 == 1000) OR (Gn_Genre = 19025 == 1000) "
                    + "OR (Gn_Genre = 19027 == 1000) OR (Gn_Genre = 34743 == 1000) "
                    + "OR (Gn_Genre = 34745 == 1000) OR (Gn_Genre = 34751 == 1000) "
                    + "OR (Gn_Genre = 34741 == 1000) OR (Gn_Genre = 34736 == 1000) "
                    + "OR (Gn_Genre = 34737 == 1000) OR (Gn_Genre = 34738 == 1000) "
                    + "OR (Gn_Genre = 34739 == 1000) OR (Gn_Genre = 34752 == 1000) "
                    + "OR (Gn_Genre = 34746 == 1000) OR (Gn_Genre = 34742 == 1000) "
                    + "OR (Gn_Genre = 34735 == 1000) OR (Gn_Genre = 34749 == 1000) "
                    + "OR (Gn_Genre = 34747 == 1000) OR (Gn_Genre = 34748 == 1000) "
                    + "OR (Gn_Genre = 3219 == 1000) OR  (Gn_Genre = 3220 == 1000) "
                    + "OR  (Gn_Genre = 34756 == 1000) OR (Gn_Genre = 34754 == 1000) "
                    + "OR (Gn_Genre = 70579 == 1000) OR (Gn_Genre = 70580 == 1000) "
                    + "OR (Gn_Genre = 34755 == 1000) OR (Gn_Genre = 34753 == 1000) "
                    + "OR (Gn_Genre = 70581 == 1000) OR (Gn_Genre = 34698 == 1000) "
                    + "OR (Gn_Genre = 34697 == 1000) OR (Gn_Genre = 34705 == 1000) "
                    + "OR (Gn_Genre = 34704 == 1000) OR (Gn_Genre = 34694 == 1000) "
                    + "OR (Gn_Genre = 34695 == 1000) OR (Gn_Genre = 34696 == 1000) "
                    + "OR (Gn_Genre = 3211 == 1000) OR  (Gn_Genre = 34699 == 1000) "
                    + "OR (Gn_Genre = 34706 == 1000) OR (Gn_Genre = 34703 == 1000) "
                    + "OR (Gn_Genre = 34693 == 1000) OR (Gn_Genre = 34700 == 1000) "
                    + "OR (Gn_Genre = 34701 == 1000) OR (Gn_Genre = 34702 == 1000) "
                    + "OR (Gn_Genre = 3206 == 1000) OR  (Gn_Genre = 34563 == 1000) "
                    + "OR (Gn_Genre = 34564 == 1000) OR (Gn_Genre = 34565 == 1000) "
                    + "OR (Gn_Genre = 34566 == 1000) OR (Gn_Genre = 34559 == 1000) "
                    + "OR (Gn_Genre = 34560 == 1000) OR (Gn_Genre = 34561 == 1000) "
                    + "OR (Gn_Genre = 34562 == 1000) OR (Gn_Genre = 3204 == 1000) "
                    + "OR  (Gn_Genre = 3205 == 1000) OR  (Gn_Genre = 34558 == 1000) "
                    + "OR (Gn_Genre = 3212 == 1000) OR  (Gn_Genre = 34711 == 1000) "
                    + "OR (Gn_Genre = 34712 == 1000) OR (Gn_Genre = 34727 == 1000) "
                    + "OR (Gn_Genre = 34708 == 1000) OR (Gn_Genre = 34709 == 1000) "
                    + "OR (Gn_Genre = 34710 == 1000) OR (Gn_Genre = 34717 == 1000) "
                    + "OR (Gn_Genre = 34720 == 1000) OR (Gn_Genre = 34715 == 1000) "
                    + "OR (Gn_Genre = 34714 == 1000) OR (Gn_Genre = 34719 == 1000) "
                    + "OR (Gn_Genre = 34718 == 1000) OR (Gn_Genre = 34716 == 1000) "
                    + "OR (Gn_Genre = 70575 == 1000) OR (Gn_Genre = 70576 == 1000) "
                    + "OR (Gn_Genre = 34728 == 1000) OR (Gn_Genre = 34729 == 1000) "
                    + "OR (Gn_Genre = 34722 == 1000) OR (Gn_Genre = 3213 == 1000) "
                    + "OR  (Gn_Genre = 34707 == 1000) OR (Gn_Genre = 34721 == 1000) "
                    + "OR (Gn_Genre = 34726 == 1000) OR (Gn_Genre = 34723 == 1000) "
                    + "OR (Gn_Genre = 34724 == 1000) OR (Gn_Genre = 70577 == 1000) "
                    + "OR (Gn_Genre = 3242 == 1000) OR  (Gn_Genre = 3243 == 1000) "
                    + "OR  (Gn_Genre = 3244 == 1000) OR  (Gn_Genre = 3245 == 1000) "
                    + "OR  (Gn_Genre = 3241 == 1000) OR  (Gn_Genre = 19021 == 1000) "
                    + "OR (Gn_Genre = 33200 == 1000) OR (Gn_Genre = 3246 == 1000) "
                    + "OR  (Gn_Genre = 19020 == 1000) OR (Gn_Genre = 3247 == 1000) "
                    + "OR  (Gn_Genre = 3249 == 1000) OR  (Gn_Genre = 3248 == 1000) "
                    + "OR  (Gn_Genre = 3252 == 1000) OR  (Gn_Genre = 3223 == 1000) "
                    + "OR  (Gn_Genre = 3221 == 1000) OR  (Gn_Genre = 19017 == 1000) "
                    + "OR (Gn_Genre = 19018 == 1000) OR (Gn_Genre = 33201 == 1000) "
                    + "OR (Gn_Genre = 19047 == 1000) OR (Gn_Genre = 19046 == 1000) "
                    + "OR (Gn_Genre = 3224 == 1000) OR  (Gn_Genre = 3231 == 1000) "
                    + "OR  (Gn_Genre = 3203 == 1000) OR  (Gn_Genre = 4309 == 1000) "
                    + "OR  (Gn_Genre = 5691 == 1000) OR  (Gn_Genre = 3229 == 1000) "
                    + "OR  (Gn_Genre = 34767 == 1000) OR (Gn_Genre = 3236 == 1000) "
                    + "OR  (Gn_Genre = 3230 == 1000) OR  (Gn_Genre = 3232 == 1000) "
                    + "OR  (Gn_Genre = 3234 == 1000) OR  (Gn_Genre = 3235 == 1000) "
                    + "OR  (Gn_Genre = 3233 == 1000) OR  (Gn_Genre = 3251 == 1000) "
                    + "OR  (Gn_Genre = 19022 == 1000) OR (Gn_Genre = 3250 == 1000) "
                    + "OR  (Gn_Genre = 19079 == 1000) OR (Gn_Genre = 3228 == 1000) "
                    + "OR  (Gn_Genre = 34569 == 1000) OR (Gn_Genre = 34568 == 1000) "
                    + "OR (Gn_Genre = 3207 == 1000) OR  (Gn_Genre = 34567 == 1000) "
                    + "OR (Gn_Genre = 34571 == 1000) OR (Gn_Genre = 34570 == 1000) "
                    + "OR (Gn_Genre = 34582 == 1000) OR (Gn_Genre = 34581 == 1000) "
                    + "OR (Gn_Genre = 34584 == 1000) OR (Gn_Genre = 34583 == 1000) "
                    + "OR (Gn_Genre = 34580 == 1000) OR (Gn_Genre = 34579 == 1000) "
                    + "OR (Gn_Genre = 34578 == 1000) OR (Gn_Genre = 34577 == 1000) "
                    + "OR (Gn_Genre = 34576 == 1000) OR (Gn_Genre = 34574 == 1000) "
                    + "OR (Gn_Genre = 34575 == 1000) OR (Gn_Genre = 34573 == 1000) "
                    + "OR (Gn_Genre = 34572 == 1000) OR (Gn_Genre = 34664 == 1000) "
                    + "OR (Gn_Genre = 34666 == 1000) OR (Gn_Genre = 34667 == 1000) "
                    + "OR (Gn_Genre = 34668 == 1000) OR (Gn_Genre = 34669 == 1000) "
                    + "OR (Gn_Genre = 34665 == 1000) OR (Gn_Genre = 34689 == 1000) "
                    + "OR (Gn_Genre = 34688 == 1000) OR (Gn_Genre = 34654 == 1000) "
                    + "OR (Gn_Genre = 34655 == 1000) OR (Gn_Genre = 34651 == 1000) "
                    + "OR (Gn_Genre = 34652 == 1000) OR (Gn_Genre = 34653 == 1000) "
                    + "OR (Gn_Genre = 3210 == 1000) OR  (Gn_Genre = 34676 == 1000) "
                    + "OR (Gn_Genre = 34691 == 1000) OR (Gn_Genre = 34690 == 1000) "
                    + "OR (Gn_Genre = 34681 == 1000) OR (Gn_Genre = 34682 == 1000) "
                    + "OR (Gn_Genre = 34680 == 1000) OR (Gn_Genre = 34679 == 1000) "
                    + "OR (Gn_Genre = 34683 == 1000) OR (Gn_Genre = 34678 == 1000) "
                    + "OR (Gn_Genre = 34658 == 1000) OR (Gn_Genre = 34656 == 1000) "
                    + "OR (Gn_Genre = 34657 == 1000) OR (Gn_Genre = 34660 == 1000) "
                    + "OR (Gn_Genre = 34659 == 1000) OR (Gn_Genre = 34661 == 1000) "
                    + "OR (Gn_Genre = 34673 == 1000) OR (Gn_Genre = 34671 == 1000) "
                    + "OR (Gn_Genre = 34670 == 1000) OR (Gn_Genre = 34675 == 1000) "
                    + "OR (Gn_Genre = 34677 == 1000) OR (Gn_Genre = 34674 == 1000) "
                    + "OR (Gn_Genre = 34672 == 1000) OR (Gn_Genre = 34685 == 1000) "
                    + "OR (Gn_Genre = 34684 == 1000) OR (Gn_Genre = 34687 == 1000) "
                    + "OR (Gn_Genre = 34663 == 1000) OR (Gn_Genre = 34662 == 1000) "
                    + "OR (Gn_Genre = 19029 == 1000) OR (Gn_Genre = 3278 == 1000) "
                    + "OR  (Gn_Genre = 3277 == 1000) OR  (Gn_Genre = 3276 == 1000) "
                    + "OR  (Gn_Genre = 3275 == 1000) OR  (Gn_Genre = 3282 == 1000) "
                    + "OR  (Gn_Genre = 3273 == 1000) OR  (Gn_Genre = 3274 == 1000) "
                    + "OR  (Gn_Genre = 44319 == 1000) OR (Gn_Genre = 23993 == 1000) "
                    + "OR (Gn_Genre = 3271 == 1000) OR  (Gn_Genre = 33203 == 1000) "
                    + "OR (Gn_Genre = 70547 == 1000) OR (Gn_Genre = 3269 == 1000) "
                    + "OR  (Gn_Genre = 3267 == 1000) OR  (Gn_Genre = 3268 == 1000) "
                    + "OR  (Gn_Genre = 70548 == 1000) OR (Gn_Genre = 3270 == 1000) "
                    + "OR  (Gn_Genre = 3272 == 1000) OR  (Gn_Genre = 70550 == 1000) "
                    + "OR (Gn_Genre = 3281 == 1000) OR  (Gn_Genre = 3283 == 1000) "
                    + "OR  (Gn_Genre = 3279 == 1000) OR  (Gn_Genre = 3280 == 1000) "
                    + "OR  (Gn_Genre = 3523 == 1000) OR  (Gn_Genre = 3522 == 1000) "
                    + "OR  (Gn_Genre = 3524 == 1000) OR  (Gn_Genre = 23627 == 1000) "
                    + "OR (Gn_Genre = 3521 == 1000) OR  (Gn_Genre = 33204 == 1000) "
                    + "OR (Gn_Genre = 31354 == 1000) OR (Gn_Genre = 70569 == 1000) "
                    + "OR (Gn_Genre = 31352 == 1000) OR (Gn_Genre = 31357 == 1000) "
                    + "OR (Gn_Genre = 31353 == 1000) OR (Gn_Genre = 31355 == 1000) "
                    + "OR (Gn_Genre = 31356 == 1000) OR (Gn_Genre = 3284 == 1000))",
            "GENERATE PLAYLIST WHERE ((GN_Mood = 42942 == 1000) "
                    + "OR (GN_Mood = 65322 == 1000))",
            "GENERATE PLAYLIST WHERE ((Gn_Mood = 65322 == 1000) OR (Gn_Mood = 42949 == 1000)) "
                    + "AND ((Gn_Genre LIKE 33208 >= 800) OR  (Gn_Genre LIKE 33199 >= 800) "
                    + "OR (Gn_Genre LIKE 33203 >= 800) OR (Gn_Genre LIKE 33187 >= 800) "
                    + "OR (Gn_Genre = 3137 == 1000) OR (Gn_Genre = 3136 == 1000) OR "
                    + "(Gn_Genre = 3135 == 1000) OR (Gn_Genre = 3143 == 1000) OR "
                    + "(Gn_Genre = 3139 == 1000) OR (Gn_Genre = 3140 == 1000) OR "
                    + "(Gn_Genre = 23633 == 1000) OR (Gn_Genre = 3142 == 1000) OR "
                    + "(Gn_Genre = 33207 == 1000) OR (Gn_Genre = 3138 == 1000) OR "
                    + "(Gn_Genre = 3141 == 1000) OR (Gn_Genre = 3144 == 1000) OR "
                    + "(Gn_Genre = 3146 == 1000) OR (Gn_Genre = 3145 == 1000) OR "
                    + "(Gn_Genre = 3147 == 1000) OR (Gn_Genre = 3150 == 1000) OR "
                    + "(Gn_Genre = 3148 == 1000) OR (Gn_Genre = 18836 == 1000) OR "
                    + "(Gn_Genre = 3149 == 1000) OR (Gn_Genre = 3151 == 1000) OR "
                    + "(Gn_Genre = 3152 == 1000) OR (Gn_Genre = 3153 == 1000) OR "
                    + "(Gn_Genre = 34593 == 1000) OR (Gn_Genre = 34595 == 1000) OR "
                    + "(Gn_Genre = 34590 == 1000) OR (Gn_Genre = 34594 == 1000) OR "
                    + "(Gn_Genre = 34591 == 1000) OR (Gn_Genre = 34592 == 1000) OR "
                    + "(Gn_Genre = 34589 == 1000) OR (Gn_Genre = 34587 == 1000) OR "
                    + "(Gn_Genre = 34586 == 1000) OR (Gn_Genre = 3208 == 1000) OR "
                    + "(Gn_Genre = 34606 == 1000) OR (Gn_Genre = 34588 == 1000) OR "
                    + "(Gn_Genre = 34616 == 1000) OR (Gn_Genre = 34596 == 1000) OR "
                    + "(Gn_Genre = 34597 == 1000) OR (Gn_Genre = 34613 == 1000) OR "
                    + "(Gn_Genre = 34614 == 1000) OR (Gn_Genre = 34615 == 1000) OR "
                    + "(Gn_Genre = 34612 == 1000) OR (Gn_Genre = 34611 == 1000) OR "
                    + "(Gn_Genre = 34610 == 1000) OR (Gn_Genre = 34608 == 1000) OR "
                    + "(Gn_Genre = 34609 == 1000) OR (Gn_Genre = 34601 == 1000) OR "
                    + "(Gn_Genre = 34605 == 1000) OR (Gn_Genre = 34599 == 1000) OR "
                    + "(Gn_Genre = 34604 == 1000) OR (Gn_Genre = 34598 == 1000) OR "
                    + "(Gn_Genre = 34603 == 1000) OR (Gn_Genre = 34607 == 1000) OR "
                    + "(Gn_Genre = 34602 == 1000) OR (Gn_Genre = 34600 == 1000) OR "
                    + "(Gn_Genre = 3238 == 1000) OR (Gn_Genre = 34625 == 1000) OR "
                    + "(Gn_Genre = 34628 == 1000) OR (Gn_Genre = 34627 == 1000) OR "
                    + "(Gn_Genre = 34629 == 1000) OR (Gn_Genre = 34630 == 1000) OR "
                    + "(Gn_Genre = 34626 == 1000) OR (Gn_Genre = 34649 == 1000) OR "
                    + "(Gn_Genre = 34648 == 1000) OR (Gn_Genre = 34620 == 1000) OR "
                    + "(Gn_Genre = 34621 == 1000) OR (Gn_Genre = 34617 == 1000) OR "
                    + "(Gn_Genre = 34618 == 1000) OR (Gn_Genre = 34619 == 1000) OR "
                    + "(Gn_Genre = 3209 == 1000) OR (Gn_Genre = 34637 == 1000) OR "
                    + "(Gn_Genre = 34650 == 1000) OR (Gn_Genre = 34643 == 1000) OR "
                    + "(Gn_Genre = 34645 == 1000) OR (Gn_Genre = 34644 == 1000) OR "
                    + "(Gn_Genre = 34642 == 1000) OR (Gn_Genre = 34640 == 1000) OR "
                    + "(Gn_Genre = 34639 == 1000) OR (Gn_Genre = 34624 == 1000) OR "
                    + "(Gn_Genre = 34622 == 1000) OR (Gn_Genre = 34623 == 1000) OR "
                    + "(Gn_Genre = 34634 == 1000) OR (Gn_Genre = 34632 == 1000) OR "
                    + "(Gn_Genre = 34631 == 1000) OR (Gn_Genre = 34636 == 1000) OR "
                    + "(Gn_Genre = 34638 == 1000) OR (Gn_Genre = 34635 == 1000) OR "
                    + "(Gn_Genre = 34633 == 1000) OR (Gn_Genre = 34641 == 1000) OR "
                    + "(Gn_Genre = 34646 == 1000) OR (Gn_Genre = 19028 == 1000) OR "
                    + "(Gn_Genre = 3239 == 1000) OR (Gn_Genre = 19026 == 1000) OR "
                    + "(Gn_Genre = 19024 == 1000) OR (Gn_Genre = 19025 == 1000) OR "
                    + "(Gn_Genre = 19027 == 1000) OR (Gn_Genre = 34743 == 1000) OR "
                    + "(Gn_Genre = 34745 == 1000) OR (Gn_Genre = 34751 == 1000) OR "
                    + "(Gn_Genre = 34741 == 1000) OR (Gn_Genre = 34736 == 1000) OR "
                    + "(Gn_Genre = 34737 == 1000) OR (Gn_Genre = 34738 == 1000) OR "
                    + "(Gn_Genre = 34739 == 1000) OR (Gn_Genre = 34752 == 1000) OR "
                    + "(Gn_Genre = 34746 == 1000) OR (Gn_Genre = 34742 == 1000) OR "
                    + "(Gn_Genre = 34735 == 1000) OR (Gn_Genre = 34749 == 1000) OR "
                    + "(Gn_Genre = 34747 == 1000) OR (Gn_Genre = 34748 == 1000) OR "
                    + "(Gn_Genre = 3219 == 1000) OR (Gn_Genre = 3220 == 1000) OR "
                    + "(Gn_Genre = 34756 == 1000) OR (Gn_Genre = 34754 == 1000) OR "
                    + "(Gn_Genre = 70579 == 1000) OR (Gn_Genre = 70580 == 1000) OR "
                    + "(Gn_Genre = 34755 == 1000) OR (Gn_Genre = 34753 == 1000) OR "
                    + "(Gn_Genre = 70581 == 1000) OR (Gn_Genre = 34698 == 1000) OR "
                    + "(Gn_Genre = 34697 == 1000) OR (Gn_Genre = 34705 == 1000) OR "
                    + "(Gn_Genre = 34704 == 1000) OR (Gn_Genre = 34694 == 1000) OR "
                    + "(Gn_Genre = 34695 == 1000) OR (Gn_Genre = 34696 == 1000) OR "
                    + "(Gn_Genre = 3211 == 1000) OR (Gn_Genre = 34699 == 1000) OR "
                    + "(Gn_Genre = 34706 == 1000) OR (Gn_Genre = 34703 == 1000) OR "
                    + "(Gn_Genre = 34693 == 1000) OR (Gn_Genre = 34700 == 1000) OR "
                    + "(Gn_Genre = 34701 == 1000) OR (Gn_Genre = 34702 == 1000) OR "
                    + "(Gn_Genre = 3206 == 1000) OR (Gn_Genre = 34563 == 1000) OR "
                    + "(Gn_Genre = 34564 == 1000) OR (Gn_Genre = 34565 == 1000) OR "
                    + "(Gn_Genre = 34566 == 1000) OR (Gn_Genre = 34559 == 1000) OR "
                    + "(Gn_Genre = 34560 == 1000) OR (Gn_Genre = 34561 == 1000) OR "
                    + "(Gn_Genre = 34562 == 1000) OR (Gn_Genre = 3204 == 1000) OR "
                    + "(Gn_Genre = 3205 == 1000) OR (Gn_Genre = 34558 == 1000) OR "
                    + "(Gn_Genre = 3212 == 1000) OR (Gn_Genre = 34711 == 1000) OR "
                    + "(Gn_Genre = 34712 == 1000) OR (Gn_Genre = 34727 == 1000) OR "
                    + "(Gn_Genre = 34708 == 1000) OR (Gn_Genre = 34709 == 1000) OR "
                    + "(Gn_Genre = 34710 == 1000) OR (Gn_Genre = 34717 == 1000) OR "
                    + "(Gn_Genre = 34720 == 1000) OR (Gn_Genre = 34715 == 1000) OR "
                    + "(Gn_Genre = 34714 == 1000) OR (Gn_Genre = 34719 == 1000) OR "
                    + "(Gn_Genre = 34718 == 1000) OR (Gn_Genre = 34716 == 1000) OR "
                    + "(Gn_Genre = 70575 == 1000) OR (Gn_Genre = 70576 == 1000) OR "
                    + "(Gn_Genre = 34728 == 1000) OR (Gn_Genre = 34729 == 1000) OR "
                    + "(Gn_Genre = 34722 == 1000) OR (Gn_Genre = 3213 == 1000) OR "
                    + "(Gn_Genre = 34707 == 1000) OR (Gn_Genre = 34721 == 1000) OR "
                    + "(Gn_Genre = 34726 == 1000) OR (Gn_Genre = 34723 == 1000) OR "
                    + "(Gn_Genre = 34724 == 1000) OR (Gn_Genre = 70577 == 1000) OR "
                    + "(Gn_Genre = 3242 == 1000) OR (Gn_Genre = 3243 == 1000) OR "
                    + "(Gn_Genre = 3244 == 1000) OR (Gn_Genre = 3245 == 1000) OR "
                    + "(Gn_Genre = 3241 == 1000) OR (Gn_Genre = 19021 == 1000) OR "
                    + "(Gn_Genre = 33200 == 1000) OR (Gn_Genre = 3246 == 1000) OR "
                    + "(Gn_Genre = 19020 == 1000) OR (Gn_Genre = 3247 == 1000) OR "
                    + "(Gn_Genre = 3249 == 1000) OR (Gn_Genre = 3248 == 1000) OR "
                    + "(Gn_Genre = 3252 == 1000) OR (Gn_Genre = 3223 == 1000) OR "
                    + "(Gn_Genre = 3221 == 1000) OR (Gn_Genre = 19017 == 1000) OR "
                    + "(Gn_Genre = 19018 == 1000) OR (Gn_Genre = 33201 == 1000) OR "
                    + "(Gn_Genre = 19047 == 1000) OR (Gn_Genre = 19046 == 1000) OR "
                    + "(Gn_Genre = 3224 == 1000) OR (Gn_Genre = 3231 == 1000) OR "
                    + "(Gn_Genre = 3203 == 1000) OR (Gn_Genre = 4309 == 1000) OR "
                    + "(Gn_Genre = 5691 == 1000) OR (Gn_Genre = 3229 == 1000) OR "
                    + "(Gn_Genre = 34767 == 1000) OR (Gn_Genre = 3236 == 1000) OR "
                    + "(Gn_Genre = 3230 == 1000) OR (Gn_Genre = 3232 == 1000) OR "
                    + "(Gn_Genre = 3234 == 1000) OR (Gn_Genre = 3235 == 1000) OR "
                    + "(Gn_Genre = 3233 == 1000) OR (Gn_Genre = 3251 == 1000) OR "
                    + "(Gn_Genre = 19022 == 1000) OR (Gn_Genre = 3250 == 1000) OR "
                    + "(Gn_Genre = 19079 == 1000) OR (Gn_Genre = 3228 == 1000) OR "
                    + "(Gn_Genre = 34569 == 1000) OR (Gn_Genre = 34568 == 1000) OR "
                    + "(Gn_Genre = 3207 == 1000) OR (Gn_Genre = 34567 == 1000) OR "
                    + "(Gn_Genre = 34571 == 1000) OR (Gn_Genre = 34570 == 1000) OR "
                    + "(Gn_Genre = 34582 == 1000) OR (Gn_Genre = 34581 == 1000) OR "
                    + "(Gn_Genre = 34584 == 1000) OR (Gn_Genre = 34583 == 1000) OR "
                    + "(Gn_Genre = 34580 == 1000) OR (Gn_Genre = 34579 == 1000) OR "
                    + "(Gn_Genre = 34578 == 1000) OR (Gn_Genre = 34577 == 1000) OR "
                    + "(Gn_Genre = 34576 == 1000) OR (Gn_Genre = 34574 == 1000) OR "
                    + "(Gn_Genre = 34575 == 1000) OR (Gn_Genre = 34573 == 1000) OR "
                    + "(Gn_Genre = 34572 == 1000) OR (Gn_Genre = 34664 == 1000) OR "
                    + "(Gn_Genre = 34666 == 1000) OR (Gn_Genre = 34667 == 1000) OR "
                    + "(Gn_Genre = 34668 == 1000) OR (Gn_Genre = 34669 == 1000) OR "
                    + "(Gn_Genre = 34665 == 1000) OR (Gn_Genre = 34689 == 1000) OR "
                    + "(Gn_Genre = 34688 == 1000) OR (Gn_Genre = 34654 == 1000) OR "
                    + "(Gn_Genre = 34655 == 1000) OR (Gn_Genre = 34651 == 1000) OR "
                    + "(Gn_Genre = 34652 == 1000) OR (Gn_Genre = 34653 == 1000) OR "
                    + "(Gn_Genre = 3210 == 1000) OR (Gn_Genre = 34676 == 1000) OR "
                    + "(Gn_Genre = 34691 == 1000) OR (Gn_Genre = 34690 == 1000) OR "
                    + "(Gn_Genre = 34681 == 1000) OR (Gn_Genre = 34682 == 1000) OR "
                    + "(Gn_Genre = 34680 == 1000) OR (Gn_Genre = 34679 == 1000) OR "
                    + "(Gn_Genre = 34683 == 1000) OR (Gn_Genre = 34678 == 1000) OR "
                    + "(Gn_Genre = 34658 == 1000) OR (Gn_Genre = 34656 == 1000) OR "
                    + "(Gn_Genre = 34657 == 1000) OR (Gn_Genre = 34660 == 1000) OR "
                    + "(Gn_Genre = 34659 == 1000) OR (Gn_Genre = 34661 == 1000) OR "
                    + "(Gn_Genre = 34673 == 1000) OR (Gn_Genre = 34671 == 1000) OR "
                    + "(Gn_Genre = 34670 == 1000) OR (Gn_Genre = 34675 == 1000) OR "
                    + "(Gn_Genre = 34677 == 1000) OR (Gn_Genre = 34674 == 1000) OR "
                    + "(Gn_Genre = 34672 == 1000) OR (Gn_Genre = 34685 == 1000) OR "
                    + "(Gn_Genre = 34684 == 1000) OR (Gn_Genre = 34687 == 1000) OR "
                    + "(Gn_Genre = 34663 == 1000) OR (Gn_Genre = 34662 == 1000) OR "
                    + "(Gn_Genre = 19029 == 1000) OR (Gn_Genre = 3278 == 1000) OR "
                    + "(Gn_Genre = 3277 == 1000) OR (Gn_Genre = 3276 == 1000) OR "
                    + "(Gn_Genre = 3275 == 1000) OR (Gn_Genre = 3282 == 1000) OR "
                    + "(Gn_Genre = 3273 == 1000) OR (Gn_Genre = 3274 == 1000) OR "
                    + "(Gn_Genre = 44319 == 1000) OR (Gn_Genre = 23993 == 1000) OR "
                    + "(Gn_Genre = 3271 == 1000) OR (Gn_Genre = 33203 == 1000) OR "
                    + "(Gn_Genre = 70547 == 1000) OR (Gn_Genre = 3269 == 1000) OR "
                    + "(Gn_Genre = 3267 == 1000) OR (Gn_Genre = 3268 == 1000) OR "
                    + "(Gn_Genre = 70548 == 1000) OR (Gn_Genre = 3270 == 1000) OR "
                    + "(Gn_Genre = 3272 == 1000) OR (Gn_Genre = 70550 == 1000) OR "
                    + "(Gn_Genre = 3281 == 1000) OR (Gn_Genre = 3283 == 1000) OR "
                    + "(Gn_Genre = 3279 == 1000) OR (Gn_Genre = 3280 == 1000) OR "
                    + "(Gn_Genre = 3523 == 1000) OR (Gn_Genre = 3522 == 1000) OR "
                    + "(Gn_Genre = 3524 == 1000) OR (Gn_Genre = 23627 == 1000) OR "
                    + "(Gn_Genre = 3521 == 1000) OR (Gn_Genre = 33204 == 1000) OR "
                    + "(Gn_Genre = 31354 == 1000) OR (Gn_Genre = 70569 == 1000) OR "
                    + "(Gn_Genre = 31352 == 1000) OR (Gn_Genre = 31357 == 1000) OR"
                    + " (Gn_Genre = 31353 == 1000) OR (Gn_Genre = 31355 == 1000) "
                    + "OR (Gn_Genre = 31356 == 1000) OR (Gn_Genre = 3284 == 1000) "
                    + "OR (Gn_Genre = 2849 == 1000) OR  (Gn_Genre = 2854 == 1000) "
                    + "OR  (Gn_Genre = 2852 == 1000) OR  (Gn_Genre = 33185 == 1000) "
                    + "OR (Gn_Genre = 31316 == 1000) OR (Gn_Genre = 2851 == 1000) "
                    + "OR  (Gn_Genre = 2856 == 1000) OR  (Gn_Genre = 2850 == 1000) "
                    + "OR  (Gn_Genre = 2855 == 1000) OR  (Gn_Genre = 2874 == 1000) "
                    + "OR  (Gn_Genre = 2875 == 1000) OR  (Gn_Genre = 2873 == 1000) "
                    + "OR  (Gn_Genre = 70572 == 1000) OR (Gn_Genre = 33186 == 1000) "
                    + "OR (Gn_Genre = 71070 == 1000) OR (Gn_Genre = 2872 == 1000) "
                    + "OR  (Gn_Genre = 18823 == 1000) OR (Gn_Genre = 71068 == 1000) "
                    + "OR (Gn_Genre = 2876 == 1000) OR  (Gn_Genre = 18824 == 1000) "
                    + "OR (Gn_Genre = 2877 == 1000) OR  (Gn_Genre = 2880 == 1000) "
                    + "OR  (Gn_Genre = 33192 == 1000) OR (Gn_Genre = 71071 == 1000) "
                    + "OR (Gn_Genre = 2878 == 1000) OR  (Gn_Genre = 4303 == 1000) "
                    + "OR  (Gn_Genre = 5677 == 1000) OR  (Gn_Genre = 2879 == 1000) "
                    + "OR  (Gn_Genre = 2871 == 1000) OR  (Gn_Genre = 2870 == 1000) "
                    + "OR  (Gn_Genre = 71065 == 1000))",
            "GENERATE PLAYLIST WHERE ((GN_Mood = 65324 == 1000) OR "
                    + "(GN_Mood = 42954 == 1000) OR (GN_Mood = 65328 == 1000) OR (GN_Mood = 65327 == 1000))",
            "GENERATE PLAYLIST WHERE ((Gn_Mood = 65324 == 1000) "
                    + "OR (Gn_Mood = 42949 == 1000)) AND ((Gn_Genre LIKE 3132 >= 800) OR "
                    + "(Gn_Genre LIKE 2832 >= 800) OR (Gn_Genre LIKE 3017 >= 800) OR "
                    + "(Gn_Genre LIKE 33125 >= 800) OR (Gn_Genre LIKE 2821 >= 800) OR "
                    + "(Gn_Genre LIKE 33137 >= 800) OR "
                    + "(Gn_Genre = 3097 == 1000) OR  (Gn_Genre = 3096 == 1000) OR  "
                    + "(Gn_Genre = 19013 == 1000) OR (Gn_Genre = 33194 == 1000) OR "
                    + "(Gn_Genre = 3117 == 1000) OR  (Gn_Genre = 3118 == 1000) OR  "
                    + "(Gn_Genre = 3119 == 1000) OR  (Gn_Genre = 19014 == 1000) OR "
                    + "(Gn_Genre = 19015 == 1000) OR (Gn_Genre = 3125 == 1000) OR  "
                    + "(Gn_Genre = 3121 == 1000) OR  (Gn_Genre = 3114 == 1000) OR  "
                    + "(Gn_Genre = 33195 == 1000) OR (Gn_Genre = 19083 == 1000) OR "
                    + "(Gn_Genre = 3106 == 1000) OR  (Gn_Genre = 2964 == 1000) OR  "
                    + "(Gn_Genre = 3102 == 1000) OR  (Gn_Genre = 3103 == 1000) OR  "
                    + "(Gn_Genre = 3130 == 1000) OR  (Gn_Genre = 31346 == 1000) OR "
                    + "(Gn_Genre = 3131 == 1000) OR  (Gn_Genre = 3129 == 1000) OR  "
                    + "(Gn_Genre = 33129 == 1000) OR (Gn_Genre = 3123 == 1000) OR  "
                    + "(Gn_Genre = 3124 == 1000) OR  (Gn_Genre = 3120 == 1000) OR  "
                    + "(Gn_Genre = 3127 == 1000) OR  (Gn_Genre = 33196 == 1000) OR "
                    + "(Gn_Genre = 3128 == 1000) OR  (Gn_Genre = 19016 == 1000) OR "
                    + "(Gn_Genre = 3126 == 1000) OR  (Gn_Genre = 3107 == 1000) OR  "
                    + "(Gn_Genre = 3104 == 1000) OR  (Gn_Genre = 3105 == 1000) OR  "
                    + "(Gn_Genre = 3098 == 1000) OR  (Gn_Genre = 3109 == 1000) OR  "
                    + "(Gn_Genre = 3110 == 1000) OR  (Gn_Genre = 3108 == 1000) OR  "
                    + "(Gn_Genre = 3111 == 1000) OR  (Gn_Genre = 3112 == 1000) OR  "
                    + "(Gn_Genre = 3336 == 1000) OR  (Gn_Genre = 3338 == 1000) OR  "
                    + "(Gn_Genre = 33197 == 1000) OR (Gn_Genre = 3133 == 1000) OR  "
                    + "(Gn_Genre = 33198 == 1000) OR (Gn_Genre = 3132 == 1000) OR  "
                    + "(Gn_Genre = 3101 == 1000) OR  (Gn_Genre = 4308 == 1000) OR  "
                    + "(Gn_Genre = 5687 == 1000) OR  (Gn_Genre = 3099 == 1000) OR  "
                    + "(Gn_Genre = 19081 == 1000) OR (Gn_Genre = 3095 == 1000) OR  "
                    + "(Gn_Genre = 3100 == 1000) OR  (Gn_Genre = 3113 == 1000) OR  "
                    + "(Gn_Genre = 3115 == 1000) OR  (Gn_Genre = 33128 == 1000) OR "
                    + "(Gn_Genre = 3116 == 1000) OR  (Gn_Genre = 2965 == 1000) OR  "
                    + "(Gn_Genre = 2966 == 1000) OR  (Gn_Genre = 5675 == 1000) OR  "
                    + "(Gn_Genre = 33160 == 1000) OR (Gn_Genre = 2832 == 1000) OR  "
                    + "(Gn_Genre = 2830 == 1000) OR  (Gn_Genre = 2831 == 1000) OR  "
                    + "(Gn_Genre = 23641 == 1000) OR (Gn_Genre = 2829 == 1000) OR  "
                    + "(Gn_Genre = 33227 == 1000) OR (Gn_Genre = 2834 == 1000) OR  "
                    + "(Gn_Genre = 2833 == 1000) OR  (Gn_Genre = 2835 == 1000) OR  "
                    + "(Gn_Genre = 2836 == 1000) OR  (Gn_Genre = 2842 == 1000) OR  "
                    + "(Gn_Genre = 2841 == 1000) OR  (Gn_Genre = 2817 == 1000) OR  "
                    + "(Gn_Genre = 2825 == 1000) OR  (Gn_Genre = 23642 == 1000) OR "
                    + "(Gn_Genre = 18820 == 1000) OR (Gn_Genre = 2840 == 1000) OR  "
                    + "(Gn_Genre = 2827 == 1000) OR  (Gn_Genre = 3122 == 1000) OR  "
                    + "(Gn_Genre = 2828 == 1000) OR  (Gn_Genre = 2826 == 1000) OR  "
                    + "(Gn_Genre = 2839 == 1000) OR  (Gn_Genre = 2837 == 1000) OR  "
                    + "(Gn_Genre = 2838 == 1000) OR  (Gn_Genre = 3000 == 1000) OR  "
                    + "(Gn_Genre = 3001 == 1000) OR  (Gn_Genre = 2999 == 1000) OR  "
                    + "(Gn_Genre = 2998 == 1000) OR  (Gn_Genre = 19010 == 1000) OR "
                    + "(Gn_Genre = 19008 == 1000) OR (Gn_Genre = 3013 == 1000) OR  "
                    + "(Gn_Genre = 3012 == 1000) OR  (Gn_Genre = 2997 == 1000) OR  "
                    + "(Gn_Genre = 3002 == 1000) OR  (Gn_Genre = 19007 == 1000) OR "
                    + "(Gn_Genre = 3003 == 1000) OR  (Gn_Genre = 3004 == 1000) OR  "
                    + "(Gn_Genre = 3005 == 1000) OR  (Gn_Genre = 3011 == 1000) OR  "
                    + "(Gn_Genre = 33154 == 1000) OR (Gn_Genre = 3018 == 1000) OR  "
                    + "(Gn_Genre = 2788 == 1000) OR  (Gn_Genre = 33123 == 1000) OR "
                    + "(Gn_Genre = 19082 == 1000) OR (Gn_Genre = 2775 == 1000) OR  "
                    + "(Gn_Genre = 2776 == 1000) OR  (Gn_Genre = 2778 == 1000) OR  "
                    + "(Gn_Genre = 71063 == 1000) OR (Gn_Genre = 2777 == 1000) OR  "
                    + "(Gn_Genre = 2782 == 1000) OR  (Gn_Genre = 33122 == 1000) OR "
                    + "(Gn_Genre = 2781 == 1000) OR  (Gn_Genre = 23685 == 1000) OR "
                    + "(Gn_Genre = 2784 == 1000) OR  (Gn_Genre = 2783 == 1000) OR  "
                    + "(Gn_Genre = 2785 == 1000) OR  (Gn_Genre = 2786 == 1000) OR  "
                    + "(Gn_Genre = 2744 == 1000) OR  (Gn_Genre = 33118 == 1000) OR "
                    + "(Gn_Genre = 2741 == 1000) OR  (Gn_Genre = 2742 == 1000) OR  "
                    + "(Gn_Genre = 2768 == 1000) OR  (Gn_Genre = 33120 == 1000) OR "
                    + "(Gn_Genre = 2769 == 1000) OR  (Gn_Genre = 31288 == 1000) OR "
                    + "(Gn_Genre = 2770 == 1000) OR  (Gn_Genre = 2796 == 1000) OR  "
                    + "(Gn_Genre = 2765 == 1000) OR  (Gn_Genre = 2764 == 1000) OR  "
                    + "(Gn_Genre = 33119 == 1000) OR (Gn_Genre = 33125 == 1000) OR "
                    + "(Gn_Genre = 2763 == 1000) OR  (Gn_Genre = 18811 == 1000) OR "
                    + "(Gn_Genre = 18813 == 1000) OR (Gn_Genre = 18812 == 1000) OR "
                    + "(Gn_Genre = 2745 == 1000) OR  (Gn_Genre = 2746 == 1000) OR  "
                    + "(Gn_Genre = 2766 == 1000) OR  (Gn_Genre = 18828 == 1000) OR "
                    + "(Gn_Genre = 33126 == 1000) OR (Gn_Genre = 2762 == 1000) OR  "
                    + "(Gn_Genre = 2767 == 1000) OR  (Gn_Genre = 4300 == 1000) OR  "
                    + "(Gn_Genre = 2748 == 1000) OR  (Gn_Genre = 2747 == 1000) OR  "
                    + "(Gn_Genre = 2772 == 1000) OR  (Gn_Genre = 2771 == 1000) OR  "
                    + "(Gn_Genre = 2774 == 1000) OR  (Gn_Genre = 33121 == 1000) OR "
                    + "(Gn_Genre = 2787 == 1000) OR  (Gn_Genre = 2773 == 1000) OR  "
                    + "(Gn_Genre = 24010 == 1000) OR (Gn_Genre = 5680 == 1000) OR  "
                    + "(Gn_Genre = 5679 == 1000) OR  (Gn_Genre = 2918 == 1000) OR  "
                    + "(Gn_Genre = 2919 == 1000) OR  (Gn_Genre = 19080 == 1000) OR "
                    + "(Gn_Genre = 2802 == 1000) OR  (Gn_Genre = 2804 == 1000) OR  "
                    + "(Gn_Genre = 2920 == 1000) OR  (Gn_Genre = 2812 == 1000) OR  "
                    + "(Gn_Genre = 2813 == 1000) OR  (Gn_Genre = 2814 == 1000) OR  "
                    + "(Gn_Genre = 2816 == 1000) OR  (Gn_Genre = 5676 == 1000) OR  "
                    + "(Gn_Genre = 2847 == 1000) OR  (Gn_Genre = 18821 == 1000) OR "
                    + "(Gn_Genre = 2846 == 1000) OR  (Gn_Genre = 2815 == 1000) OR  "
                    + "(Gn_Genre = 2818 == 1000) OR  (Gn_Genre = 2803 == 1000) OR  "
                    + "(Gn_Genre = 2683 == 1000) OR  (Gn_Genre = 2686 == 1000) OR  "
                    + "(Gn_Genre = 2823 == 1000) OR  (Gn_Genre = 23983 == 1000) OR "
                    + "(Gn_Genre = 2820 == 1000) OR  (Gn_Genre = 2822 == 1000) OR  "
                    + "(Gn_Genre = 18816 == 1000) OR (Gn_Genre = 70568 == 1000) OR "
                    + "(Gn_Genre = 2749 == 1000) OR  (Gn_Genre = 70578 == 1000) OR "
                    + "(Gn_Genre = 2779 == 1000) OR  (Gn_Genre = 33162 == 1000) OR "
                    + "(Gn_Genre = 2810 == 1000) OR  (Gn_Genre = 2805 == 1000) OR  "
                    + "(Gn_Genre = 2808 == 1000) OR  (Gn_Genre = 2809 == 1000) OR  "
                    + "(Gn_Genre = 2800 == 1000) OR  (Gn_Genre = 2801 == 1000) OR  "
                    + "(Gn_Genre = 2843 == 1000) OR  (Gn_Genre = 2844 == 1000) OR  "
                    + "(Gn_Genre = 2789 == 1000) OR  (Gn_Genre = 3391 == 1000) OR  "
                    + "(Gn_Genre = 2948 == 1000) OR  (Gn_Genre = 2947 == 1000) OR  "
                    + "(Gn_Genre = 2956 == 1000) OR  (Gn_Genre = 2950 == 1000) OR  "
                    + "(Gn_Genre = 33151 == 1000) OR (Gn_Genre = 2958 == 1000) OR  "
                    + "(Gn_Genre = 2961 == 1000) OR  (Gn_Genre = 18997 == 1000) OR "
                    + "(Gn_Genre = 18998 == 1000) OR (Gn_Genre = 2955 == 1000) OR  "
                    + "(Gn_Genre = 5683 == 1000) OR  (Gn_Genre = 2949 == 1000) OR  "
                    + "(Gn_Genre = 2957 == 1000) OR  (Gn_Genre = 2959 == 1000) OR  "
                    + "(Gn_Genre = 2963 == 1000) OR  (Gn_Genre = 2962 == 1000) OR  "
                    + "(Gn_Genre = 33137 == 1000) OR (Gn_Genre = 71099 == 1000) OR "
                    + "(Gn_Genre = 33152 == 1000) OR (Gn_Genre = 2940 == 1000) OR  "
                    + "(Gn_Genre = 18999 == 1000) OR (Gn_Genre = 5682 == 1000) OR  "
                    + "(Gn_Genre = 2939 == 1000) OR  (Gn_Genre = 2951 == 1000) OR  "
                    + "(Gn_Genre = 2953 == 1000) OR  (Gn_Genre = 2952 == 1000) OR  "
                    + "(Gn_Genre = 2954 == 1000) OR  (Gn_Genre = 2942 == 1000) OR  "
                    + "(Gn_Genre = 2945 == 1000) OR  (Gn_Genre = 2943 == 1000) OR  "
                    + "(Gn_Genre = 2944 == 1000) OR  (Gn_Genre = 2946 == 1000) OR  "
                    + "(Gn_Genre = 2960 == 1000) OR  (Gn_Genre = 2941 == 1000) OR  "
                    + "(Gn_Genre = 24012 == 1000) OR (Gn_Genre = 19002 == 1000))",
            "GENERATE PLAYLIST WHERE ((GN_Mood = 42948 == 1000) "
                    + "OR (GN_Mood = 42949 == 1000))",
            "GENERATE PLAYLIST WHERE ((Gn_Mood = 65322 == 1000) "
                    + "OR (Gn_Mood = 42942 == 1000) OR (Gn_Mood = 42946 == 1000))"
                    + " AND ((Gn_Genre LIKE 33208 >= 800) OR (Gn_Genre LIKE 33199 >= 800) "
                    + "OR (Gn_Genre LIKE 33203 >= 800) OR (Gn_Genre LIKE 3977 >= 800) OR "
                    + "(Gn_Genre LIKE 33187 >= 800) OR (Gn_Genre = 3137 == 1000) OR "
                    + "(Gn_Genre = 3136 == 1000) OR (Gn_Genre = 3135 == 1000) OR "
                    + "(Gn_Genre = 3143 == 1000) OR (Gn_Genre = 3139 == 1000) OR "
                    + "(Gn_Genre = 3140 == 1000) OR (Gn_Genre = 23633 == 1000) OR "
                    + "(Gn_Genre = 3142 == 1000) OR (Gn_Genre = 33207 == 1000) OR "
                    + "(Gn_Genre = 3138 == 1000) OR (Gn_Genre = 3141 == 1000) OR "
                    + "(Gn_Genre = 3144 == 1000) OR (Gn_Genre = 3146 == 1000) OR "
                    + "(Gn_Genre = 3145 == 1000) OR (Gn_Genre = 3147 == 1000) OR "
                    + "(Gn_Genre = 3150 == 1000) OR (Gn_Genre = 3148 == 1000) OR "
                    + "(Gn_Genre = 18836 == 1000) OR (Gn_Genre = 3149 == 1000) OR "
                    + "(Gn_Genre = 3151 == 1000) OR (Gn_Genre = 3152 == 1000) OR "
                    + "(Gn_Genre = 3153 == 1000) OR (Gn_Genre = 34593 == 1000) OR "
                    + "(Gn_Genre = 34595 == 1000) OR (Gn_Genre = 34590 == 1000) OR "
                    + "(Gn_Genre = 34594 == 1000) OR (Gn_Genre = 34591 == 1000) OR "
                    + "(Gn_Genre = 34592 == 1000) OR (Gn_Genre = 34589 == 1000) OR "
                    + "(Gn_Genre = 34587 == 1000) OR (Gn_Genre = 34586 == 1000) OR "
                    + "(Gn_Genre = 3208 == 1000) OR (Gn_Genre = 34606 == 1000) OR "
                    + "(Gn_Genre = 34588 == 1000) OR (Gn_Genre = 34616 == 1000) OR "
                    + "(Gn_Genre = 34596 == 1000) OR (Gn_Genre = 34597 == 1000) OR "
                    + "(Gn_Genre = 34613 == 1000) OR (Gn_Genre = 34614 == 1000) OR "
                    + "(Gn_Genre = 34615 == 1000) OR (Gn_Genre = 34612 == 1000) OR "
                    + "(Gn_Genre = 34611 == 1000) OR (Gn_Genre = 34610 == 1000) OR "
                    + "(Gn_Genre = 34608 == 1000) OR (Gn_Genre = 34609 == 1000) OR "
                    + "(Gn_Genre = 34601 == 1000) OR (Gn_Genre = 34605 == 1000) OR "
                    + "(Gn_Genre = 34599 == 1000) OR (Gn_Genre = 34604 == 1000) OR "
                    + "(Gn_Genre = 34598 == 1000) OR (Gn_Genre = 34603 == 1000) OR "
                    + "(Gn_Genre = 34607 == 1000) OR (Gn_Genre = 34602 == 1000) OR "
                    + "(Gn_Genre = 34600 == 1000) OR (Gn_Genre = 3238 == 1000) OR "
                    + "(Gn_Genre = 34625 == 1000) OR (Gn_Genre = 34628 == 1000) OR "
                    + "(Gn_Genre = 34627 == 1000) OR (Gn_Genre = 34629 == 1000) OR "
                    + "(Gn_Genre = 34630 == 1000) OR (Gn_Genre = 34626 == 1000) OR "
                    + "(Gn_Genre = 34649 == 1000) OR (Gn_Genre = 34648 == 1000) OR "
                    + "(Gn_Genre = 34620 == 1000) OR (Gn_Genre = 34621 == 1000) OR "
                    + "(Gn_Genre = 34617 == 1000) OR (Gn_Genre = 34618 == 1000) OR "
                    + "(Gn_Genre = 34619 == 1000) OR (Gn_Genre = 3209 == 1000) OR "
                    + "(Gn_Genre = 34637 == 1000) OR (Gn_Genre = 34650 == 1000) OR "
                    + "(Gn_Genre = 34643 == 1000) OR (Gn_Genre = 34645 == 1000) OR "
                    + "(Gn_Genre = 34644 == 1000) OR (Gn_Genre = 34642 == 1000) OR "
                    + "(Gn_Genre = 34640 == 1000) OR (Gn_Genre = 34639 == 1000) OR "
                    + "(Gn_Genre = 34624 == 1000) OR (Gn_Genre = 34622 == 1000) OR "
                    + "(Gn_Genre = 34623 == 1000) OR (Gn_Genre = 34634 == 1000) OR "
                    + "(Gn_Genre = 34632 == 1000) OR (Gn_Genre = 34631 == 1000) OR "
                    + "(Gn_Genre = 34636 == 1000) OR (Gn_Genre = 34638 == 1000) OR "
                    + "(Gn_Genre = 34635 == 1000) OR (Gn_Genre = 34633 == 1000) OR "
                    + "(Gn_Genre = 34641 == 1000) OR (Gn_Genre = 34646 == 1000) OR "
                    + "(Gn_Genre = 19028 == 1000) OR (Gn_Genre = 3239 == 1000) OR "
                    + "(Gn_Genre = 19026 == 1000) OR (Gn_Genre = 19024 == 1000) OR "
                    + "(Gn_Genre = 19025 == 1000) OR (Gn_Genre = 19027 == 1000) OR "
                    + "(Gn_Genre = 34743 == 1000) OR (Gn_Genre = 34745 == 1000) OR "
                    + "(Gn_Genre = 34751 == 1000) OR (Gn_Genre = 34741 == 1000) OR "
                    + "(Gn_Genre = 34736 == 1000) OR (Gn_Genre = 34737 == 1000) OR "
                    + "(Gn_Genre = 34738 == 1000) OR (Gn_Genre = 34739 == 1000) OR "
                    + "(Gn_Genre = 34752 == 1000) OR (Gn_Genre = 34746 == 1000) OR "
                    + "(Gn_Genre = 34742 == 1000) OR (Gn_Genre = 34735 == 1000) OR "
                    + "(Gn_Genre = 34749 == 1000) OR (Gn_Genre = 34747 == 1000) OR "
                    + "(Gn_Genre = 34748 == 1000) OR (Gn_Genre = 3219 == 1000) OR "
                    + "(Gn_Genre = 3220 == 1000) OR (Gn_Genre = 34756 == 1000) OR "
                    + "(Gn_Genre = 34754 == 1000) OR (Gn_Genre = 70579 == 1000) OR "
                    + "(Gn_Genre = 70580 == 1000) OR (Gn_Genre = 34755 == 1000) OR "
                    + "(Gn_Genre = 34753 == 1000) OR (Gn_Genre = 70581 == 1000) OR "
                    + "(Gn_Genre = 34698 == 1000) OR (Gn_Genre = 34697 == 1000) OR "
                    + "(Gn_Genre = 34705 == 1000) OR (Gn_Genre = 34704 == 1000) OR "
                    + "(Gn_Genre = 34694 == 1000) OR (Gn_Genre = 34695 == 1000) OR "
                    + "(Gn_Genre = 34696 == 1000) OR (Gn_Genre = 3211 == 1000) OR "
                    + "(Gn_Genre = 34699 == 1000) OR (Gn_Genre = 34706 == 1000) OR "
                    + "(Gn_Genre = 34703 == 1000) OR (Gn_Genre = 34693 == 1000) OR "
                    + "(Gn_Genre = 34700 == 1000) OR (Gn_Genre = 34701 == 1000) OR "
                    + "(Gn_Genre = 34702 == 1000) OR (Gn_Genre = 3206 == 1000) OR "
                    + "(Gn_Genre = 34563 == 1000) OR (Gn_Genre = 34564 == 1000) OR "
                    + "(Gn_Genre = 34565 == 1000) OR (Gn_Genre = 34566 == 1000) OR "
                    + "(Gn_Genre = 34559 == 1000) OR (Gn_Genre = 34560 == 1000) OR "
                    + "(Gn_Genre = 34561 == 1000) OR (Gn_Genre = 34562 == 1000) OR "
                    + "(Gn_Genre = 3204 == 1000) OR (Gn_Genre = 3205 == 1000) OR "
                    + "(Gn_Genre = 34558 == 1000) OR (Gn_Genre = 3212 == 1000) OR "
                    + "(Gn_Genre = 34711 == 1000) OR (Gn_Genre = 34712 == 1000) OR "
                    + "(Gn_Genre = 34727 == 1000) OR (Gn_Genre = 34708 == 1000) OR "
                    + "(Gn_Genre = 34709 == 1000) OR (Gn_Genre = 34710 == 1000) OR "
                    + "(Gn_Genre = 34717 == 1000) OR (Gn_Genre = 34720 == 1000) OR "
                    + "(Gn_Genre = 34715 == 1000) OR (Gn_Genre = 34714 == 1000) OR "
                    + "(Gn_Genre = 34719 == 1000) OR (Gn_Genre = 34718 == 1000) OR "
                    + "(Gn_Genre = 34716 == 1000) OR (Gn_Genre = 70575 == 1000) OR "
                    + "(Gn_Genre = 70576 == 1000) OR (Gn_Genre = 34728 == 1000) OR "
                    + "(Gn_Genre = 34729 == 1000) OR (Gn_Genre = 34722 == 1000) OR "
                    + "(Gn_Genre = 3213 == 1000) OR (Gn_Genre = 34707 == 1000) OR "
                    + "(Gn_Genre = 34721 == 1000) OR (Gn_Genre = 34726 == 1000) OR "
                    + "(Gn_Genre = 34723 == 1000) OR (Gn_Genre = 34724 == 1000) OR "
                    + "(Gn_Genre = 70577 == 1000) OR (Gn_Genre = 3242 == 1000) OR "
                    + "(Gn_Genre = 3243 == 1000) OR (Gn_Genre = 3244 == 1000) OR "
                    + "(Gn_Genre = 3245 == 1000) OR (Gn_Genre = 3241 == 1000) OR "
                    + "(Gn_Genre = 19021 == 1000) OR (Gn_Genre = 33200 == 1000) OR "
                    + "(Gn_Genre = 3246 == 1000) OR (Gn_Genre = 19020 == 1000) OR "
                    + "(Gn_Genre = 3247 == 1000) OR (Gn_Genre = 3249 == 1000) OR "
                    + "(Gn_Genre = 3248 == 1000) OR (Gn_Genre = 3252 == 1000) OR "
                    + "(Gn_Genre = 3223 == 1000) OR (Gn_Genre = 3221 == 1000) OR "
                    + "(Gn_Genre = 19017 == 1000) OR (Gn_Genre = 19018 == 1000) OR "
                    + "(Gn_Genre = 33201 == 1000) OR (Gn_Genre = 19047 == 1000) OR "
                    + "(Gn_Genre = 19046 == 1000) OR (Gn_Genre = 3224 == 1000) OR "
                    + "(Gn_Genre = 3231 == 1000) OR (Gn_Genre = 3203 == 1000) OR "
                    + "(Gn_Genre = 4309 == 1000) OR (Gn_Genre = 5691 == 1000) OR "
                    + "(Gn_Genre = 3229 == 1000) OR (Gn_Genre = 34767 == 1000) OR "
                    + "(Gn_Genre = 3236 == 1000) OR (Gn_Genre = 3230 == 1000) OR "
                    + "(Gn_Genre = 3232 == 1000) OR (Gn_Genre = 3234 == 1000) OR "
                    + "(Gn_Genre = 3235 == 1000) OR (Gn_Genre = 3233 == 1000) OR "
                    + "(Gn_Genre = 3251 == 1000) OR (Gn_Genre = 19022 == 1000) OR "
                    + "(Gn_Genre = 3250 == 1000) OR (Gn_Genre = 19079 == 1000) OR "
                    + "(Gn_Genre = 3228 == 1000) OR (Gn_Genre = 34569 == 1000) OR "
                    + "(Gn_Genre = 34568 == 1000) OR (Gn_Genre = 3207 == 1000) OR "
                    + "(Gn_Genre = 34567 == 1000) OR (Gn_Genre = 34571 == 1000) OR "
                    + "(Gn_Genre = 34570 == 1000) OR (Gn_Genre = 34582 == 1000) OR "
                    + "(Gn_Genre = 34581 == 1000) OR (Gn_Genre = 34584 == 1000) OR "
                    + "(Gn_Genre = 34583 == 1000) OR (Gn_Genre = 34580 == 1000) OR "
                    + "(Gn_Genre = 34579 == 1000) OR (Gn_Genre = 34578 == 1000) OR "
                    + "(Gn_Genre = 34577 == 1000) OR (Gn_Genre = 34576 == 1000) OR "
                    + "(Gn_Genre = 34574 == 1000) OR (Gn_Genre = 34575 == 1000) OR "
                    + "(Gn_Genre = 34573 == 1000) OR (Gn_Genre = 34572 == 1000) OR "
                    + "(Gn_Genre = 34664 == 1000) OR (Gn_Genre = 34666 == 1000) OR "
                    + "(Gn_Genre = 34667 == 1000) OR (Gn_Genre = 34668 == 1000) OR "
                    + "(Gn_Genre = 34669 == 1000) OR (Gn_Genre = 34665 == 1000) OR "
                    + "(Gn_Genre = 34689 == 1000) OR (Gn_Genre = 34688 == 1000) OR "
                    + "(Gn_Genre = 34654 == 1000) OR (Gn_Genre = 34655 == 1000) OR "
                    + "(Gn_Genre = 34651 == 1000) OR (Gn_Genre = 34652 == 1000) OR "
                    + "(Gn_Genre = 34653 == 1000) OR (Gn_Genre = 3210 == 1000) OR "
                    + "(Gn_Genre = 34676 == 1000) OR (Gn_Genre = 34691 == 1000) OR "
                    + "(Gn_Genre = 34690 == 1000) OR (Gn_Genre = 34681 == 1000) OR "
                    + "(Gn_Genre = 34682 == 1000) OR (Gn_Genre = 34680 == 1000) OR "
                    + "(Gn_Genre = 34679 == 1000) OR (Gn_Genre = 34683 == 1000) OR "
                    + "(Gn_Genre = 34678 == 1000) OR (Gn_Genre = 34658 == 1000) OR "
                    + "(Gn_Genre = 34656 == 1000) OR (Gn_Genre = 34657 == 1000) OR "
                    + "(Gn_Genre = 34660 == 1000) OR (Gn_Genre = 34659 == 1000) OR "
                    + "(Gn_Genre = 34661 == 1000) OR (Gn_Genre = 34673 == 1000) OR "
                    + "(Gn_Genre = 34671 == 1000) OR (Gn_Genre = 34670 == 1000) OR "
                    + "(Gn_Genre = 34675 == 1000) OR (Gn_Genre = 34677 == 1000) OR "
                    + "(Gn_Genre = 34674 == 1000) OR (Gn_Genre = 34672 == 1000) OR "
                    + "(Gn_Genre = 34685 == 1000) OR (Gn_Genre = 34684 == 1000) OR "
                    + "(Gn_Genre = 34687 == 1000) OR (Gn_Genre = 34663 == 1000) OR "
                    + "(Gn_Genre = 34662 == 1000) OR (Gn_Genre = 19029 == 1000) OR "
                    + "(Gn_Genre = 3278 == 1000) OR (Gn_Genre = 3277 == 1000) OR "
                    + "(Gn_Genre = 3276 == 1000) OR (Gn_Genre = 3275 == 1000) OR "
                    + "(Gn_Genre = 3282 == 1000) OR (Gn_Genre = 3273 == 1000) OR "
                    + "(Gn_Genre = 3274 == 1000) OR (Gn_Genre = 44319 == 1000) OR "
                    + "(Gn_Genre = 23993 == 1000) OR (Gn_Genre = 3271 == 1000) OR "
                    + "(Gn_Genre = 33203 == 1000) OR (Gn_Genre = 70547 == 1000) OR "
                    + "(Gn_Genre = 3269 == 1000) OR (Gn_Genre = 3267 == 1000) OR "
                    + "(Gn_Genre = 3268 == 1000) OR (Gn_Genre = 70548 == 1000) OR "
                    + "(Gn_Genre = 3270 == 1000) OR (Gn_Genre = 3272 == 1000) OR "
                    + "(Gn_Genre = 70550 == 1000) OR (Gn_Genre = 3281 == 1000) OR "
                    + "(Gn_Genre = 3283 == 1000) OR (Gn_Genre = 3279 == 1000) OR "
                    + "(Gn_Genre = 3280 == 1000) OR (Gn_Genre = 3523 == 1000) OR "
                    + "(Gn_Genre = 3522 == 1000) OR (Gn_Genre = 3524 == 1000) OR "
                    + "(Gn_Genre = 23627 == 1000) OR (Gn_Genre = 3521 == 1000) OR "
                    + "(Gn_Genre = 33204 == 1000) OR (Gn_Genre = 31354 == 1000) OR "
                    + "(Gn_Genre = 70569 == 1000) OR (Gn_Genre = 31352 == 1000) OR "
                    + "(Gn_Genre = 31357 == 1000) OR (Gn_Genre = 31353 == 1000) OR "
                    + "(Gn_Genre = 31355 == 1000) OR (Gn_Genre = 31356 == 1000) OR "
                    + "(Gn_Genre = 3284 == 1000) OR (Gn_Genre = 34785 == 1000) OR "
                    + "(Gn_Genre = 3957 == 1000) OR (Gn_Genre = 23985 == 1000) OR "
                    + "(Gn_Genre = 3955 == 1000) OR (Gn_Genre = 3958 == 1000) OR "
                    + "(Gn_Genre = 3959 == 1000) OR (Gn_Genre = 3904 == 1000) OR "
                    + "(Gn_Genre = 3902 == 1000) OR (Gn_Genre = 23634 == 1000) OR "
                    + "(Gn_Genre = 3897 == 1000) OR (Gn_Genre = 23636 == 1000) OR "
                    + "(Gn_Genre = 34773 == 1000) OR (Gn_Genre = 3903 == 1000) OR "
                    + "(Gn_Genre = 3905 == 1000) OR (Gn_Genre = 3898 == 1000) OR "
                    + "(Gn_Genre = 3901 == 1000) OR (Gn_Genre = 23637 == 1000) OR "
                    + "(Gn_Genre = 3896 == 1000) OR (Gn_Genre = 3899 == 1000) OR "
                    + "(Gn_Genre = 3906 == 1000) OR (Gn_Genre = 24014 == 1000) OR "
                    + "(Gn_Genre = 23635 == 1000) OR (Gn_Genre = 3900 == 1000) OR "
                    + "(Gn_Genre = 3871 == 1000) OR (Gn_Genre = 3870 == 1000) OR "
                    + "(Gn_Genre = 3868 == 1000) OR (Gn_Genre = 3869 == 1000) OR "
                    + "(Gn_Genre = 3650 == 1000) OR (Gn_Genre = 3401 == 1000) OR "
                    + "(Gn_Genre = 3407 == 1000) OR (Gn_Genre = 3413 == 1000) OR "
                    + "(Gn_Genre = 3409 == 1000) OR (Gn_Genre = 3414 == 1000) OR "
                    + "(Gn_Genre = 3415 == 1000) OR (Gn_Genre = 3419 == 1000) OR "
                    + "(Gn_Genre = 3406 == 1000) OR (Gn_Genre = 3402 == 1000) OR "
                    + "(Gn_Genre = 3421 == 1000) OR (Gn_Genre = 3357 == 1000) OR "
                    + "(Gn_Genre = 3405 == 1000) OR (Gn_Genre = 3411 == 1000) OR "
                    + "(Gn_Genre = 3426 == 1000) OR (Gn_Genre = 3418 == 1000) OR "
                    + "(Gn_Genre = 3423 == 1000) OR (Gn_Genre = 3424 == 1000) OR "
                    + "(Gn_Genre = 3425 == 1000) OR (Gn_Genre = 3408 == 1000) OR "
                    + "(Gn_Genre = 3412 == 1000) OR (Gn_Genre = 3485 == 1000) OR "
                    + "(Gn_Genre = 3486 == 1000) OR (Gn_Genre = 3481 == 1000) OR "
                    + "(Gn_Genre = 3484 == 1000) OR (Gn_Genre = 3482 == 1000) OR "
                    + "(Gn_Genre = 3480 == 1000) OR (Gn_Genre = 31367 == 1000) OR "
                    + "(Gn_Genre = 3487 == 1000) OR (Gn_Genre = 3483 == 1000) OR "
                    + "(Gn_Genre = 3630 == 1000) OR (Gn_Genre = 3631 == 1000) OR "
                    + "(Gn_Genre = 3632 == 1000) OR (Gn_Genre = 3638 == 1000) OR "
                    + "(Gn_Genre = 3639 == 1000) OR (Gn_Genre = 3571 == 1000) OR "
                    + "(Gn_Genre = 31360 == 1000) OR (Gn_Genre = 3635 == 1000) OR "
                    + "(Gn_Genre = 3634 == 1000) OR (Gn_Genre = 3644 == 1000) OR "
                    + "(Gn_Genre = 3626 == 1000) OR (Gn_Genre = 3637 == 1000) OR "
                    + "(Gn_Genre = 3641 == 1000) OR (Gn_Genre = 3627 == 1000) OR "
                    + "(Gn_Genre = 3628 == 1000) OR (Gn_Genre = 3646 == 1000) OR "
                    + "(Gn_Genre = 3647 == 1000) OR (Gn_Genre = 3648 == 1000) OR "
                    + "(Gn_Genre = 18955 == 1000) OR (Gn_Genre = 44325 == 1000) OR "
                    + "(Gn_Genre = 33240 == 1000) OR (Gn_Genre = 34774 == 1000) OR "
                    + "(Gn_Genre = 3560 == 1000) OR (Gn_Genre = 44332 == 1000) OR "
                    + "(Gn_Genre = 19073 == 1000) OR (Gn_Genre = 19071 == 1000) OR "
                    + "(Gn_Genre = 19070 == 1000) OR (Gn_Genre = 19072 == 1000) OR "
                    + "(Gn_Genre = 44328 == 1000) OR (Gn_Genre = 44337 == 1000) OR "
                    + "(Gn_Genre = 19048 == 1000) OR (Gn_Genre = 19051 == 1000) OR "
                    + "(Gn_Genre = 19058 == 1000) OR (Gn_Genre = 18904 == 1000) OR "
                    + "(Gn_Genre = 18906 == 1000) OR (Gn_Genre = 18905 == 1000) OR "
                    + "(Gn_Genre = 71073 == 1000) OR (Gn_Genre = 3561 == 1000) OR "
                    + "(Gn_Genre = 19059 == 1000) OR (Gn_Genre = 3562 == 1000) OR "
                    + "(Gn_Genre = 71074 == 1000) OR (Gn_Genre = 71075 == 1000) OR "
                    + "(Gn_Genre = 33241 == 1000) OR (Gn_Genre = 19062 == 1000) OR "
                    + "(Gn_Genre = 18903 == 1000) OR (Gn_Genre = 19049 == 1000) OR "
                    + "(Gn_Genre = 19061 == 1000) OR (Gn_Genre = 19065 == 1000) OR "
                    + "(Gn_Genre = 19064 == 1000) OR (Gn_Genre = 3558 == 1000) OR "
                    + "(Gn_Genre = 33238 == 1000) OR (Gn_Genre = 19060 == 1000) OR "
                    + "(Gn_Genre = 44339 == 1000) OR (Gn_Genre = 33173 == 1000) OR "
                    + "(Gn_Genre = 44320 == 1000) OR (Gn_Genre = 44326 == 1000) OR "
                    + "(Gn_Genre = 3559 == 1000) OR (Gn_Genre = 31362 == 1000) OR "
                    + "(Gn_Genre = 44331 == 1000) OR (Gn_Genre = 19078 == 1000) OR "
                    + "(Gn_Genre = 31381 == 1000) OR (Gn_Genre = 19076 == 1000) OR "
                    + "(Gn_Genre = 19075 == 1000) OR (Gn_Genre = 19077 == 1000) OR "
                    + "(Gn_Genre = 44327 == 1000) OR (Gn_Genre = 44336 == 1000) OR "
                    + "(Gn_Genre = 44322 == 1000) OR (Gn_Genre = 19057 == 1000) OR "
                    + "(Gn_Genre = 44324 == 1000) OR (Gn_Genre = 44321 == 1000) OR "
                    + "(Gn_Genre = 18907 == 1000) OR (Gn_Genre = 19050 == 1000) OR "
                    + "(Gn_Genre = 33239 == 1000) OR (Gn_Genre = 44333 == 1000) OR "
                    + "(Gn_Genre = 19069 == 1000) OR (Gn_Genre = 19067 == 1000) OR "
                    + "(Gn_Genre = 44330 == 1000) OR (Gn_Genre = 19066 == 1000) OR "
                    + "(Gn_Genre = 19068 == 1000) OR (Gn_Genre = 44329 == 1000) OR "
                    + "(Gn_Genre = 44338 == 1000) OR (Gn_Genre = 44323 == 1000) OR "
                    + "(Gn_Genre = 34782 == 1000) OR (Gn_Genre = 19053 == 1000) OR "
                    + "(Gn_Genre = 18912 == 1000) OR (Gn_Genre = 23622 == 1000) OR "
                    + "(Gn_Genre = 3567 == 1000) OR (Gn_Genre = 71087 == 1000) OR "
                    + "(Gn_Genre = 71086 == 1000) OR (Gn_Genre = 71084 == 1000) OR "
                    + "(Gn_Genre = 71085 == 1000) OR (Gn_Genre = 71088 == 1000) OR "
                    + "(Gn_Genre = 71082 == 1000) OR (Gn_Genre = 71080 == 1000) OR "
                    + "(Gn_Genre = 71078 == 1000) OR (Gn_Genre = 71079 == 1000) OR "
                    + "(Gn_Genre = 71083 == 1000) OR (Gn_Genre = 71077 == 1000) OR "
                    + "(Gn_Genre = 71081 == 1000) OR (Gn_Genre = 3566 == 1000) OR "
                    + "(Gn_Genre = 18916 == 1000) OR (Gn_Genre = 18915 == 1000) OR "
                    + "(Gn_Genre = 23621 == 1000) OR (Gn_Genre = 18913 == 1000) OR "
                    + "(Gn_Genre = 18920 == 1000) OR (Gn_Genre = 18918 == 1000) OR "
                    + "(Gn_Genre = 18919 == 1000) OR (Gn_Genre = 18914 == 1000) OR "
                    + "(Gn_Genre = 18917 == 1000) OR (Gn_Genre = 18930 == 1000) OR "
                    + "(Gn_Genre = 18931 == 1000) OR (Gn_Genre = 18921 == 1000) OR "
                    + "(Gn_Genre = 23624 == 1000) OR (Gn_Genre = 18929 == 1000) OR "
                    + "(Gn_Genre = 71089 == 1000) OR (Gn_Genre = 71090 == 1000) OR "
                    + "(Gn_Genre = 71091 == 1000) OR (Gn_Genre = 3568 == 1000) OR "
                    + "(Gn_Genre = 18926 == 1000) OR (Gn_Genre = 18927 == 1000) OR "
                    + "(Gn_Genre = 18922 == 1000) OR (Gn_Genre = 18934 == 1000) OR "
                    + "(Gn_Genre = 18928 == 1000) OR (Gn_Genre = 18925 == 1000) OR "
                    + "(Gn_Genre = 18933 == 1000) OR (Gn_Genre = 18932 == 1000) OR "
                    + "(Gn_Genre = 18924 == 1000) OR (Gn_Genre = 18923 == 1000) OR "
                    + "(Gn_Genre = 18935 == 1000) OR (Gn_Genre = 18937 == 1000) OR "
                    + "(Gn_Genre = 18936 == 1000) OR (Gn_Genre = 18910 == 1000) OR "
                    + "(Gn_Genre = 5698 == 1000) OR (Gn_Genre = 44334 == 1000) OR "
                    + "(Gn_Genre = 23623 == 1000) OR (Gn_Genre = 3565 == 1000) OR "
                    + "(Gn_Genre = 3563 == 1000) OR (Gn_Genre = 3564 == 1000) OR "
                    + "(Gn_Genre = 18908 == 1000) OR (Gn_Genre = 71076 == 1000) OR "
                    + "(Gn_Genre = 19055 == 1000) OR (Gn_Genre = 23625 == 1000) OR "
                    + "(Gn_Genre = 3569 == 1000) OR (Gn_Genre = 3572 == 1000) OR "
                    + "(Gn_Genre = 44335 == 1000) OR (Gn_Genre = 3570 == 1000) OR "
                    + "(Gn_Genre = 19054 == 1000) OR (Gn_Genre = 18909 == 1000) OR "
                    + "(Gn_Genre = 19056 == 1000) OR (Gn_Genre = 18911 == 1000) OR "
                    + "(Gn_Genre = 3654 == 1000) OR (Gn_Genre = 33177 == 1000) OR "
                    + "(Gn_Genre = 3656 == 1000) OR (Gn_Genre = 3655 == 1000) OR "
                    + "(Gn_Genre = 3652 == 1000) OR (Gn_Genre = 3658 == 1000) OR "
                    + "(Gn_Genre = 3887 == 1000) OR (Gn_Genre = 3892 == 1000) OR "
                    + "(Gn_Genre = 3891 == 1000) OR (Gn_Genre = 44304 == 1000) OR "
                    + "(Gn_Genre = 23678 == 1000) OR (Gn_Genre = 3883 == 1000) OR "
                    + "(Gn_Genre = 5703 == 1000) OR (Gn_Genre = 33180 == 1000) OR "
                    + "(Gn_Genre = 3885 == 1000) OR (Gn_Genre = 3889 == 1000) OR "
                    + "(Gn_Genre = 3888 == 1000) OR (Gn_Genre = 44299 == 1000) OR "
                    + "(Gn_Genre = 44300 == 1000) OR (Gn_Genre = 3893 == 1000) OR "
                    + "(Gn_Genre = 3894 == 1000) OR (Gn_Genre = 3884 == 1000) OR "
                    + "(Gn_Genre = 44303 == 1000) OR (Gn_Genre = 31376 == 1000) OR "
                    + "(Gn_Genre = 24009 == 1000) OR (Gn_Genre = 3890 == 1000) OR "
                    + "(Gn_Genre = 3886 == 1000) OR (Gn_Genre = 3938 == 1000) OR "
                    + "(Gn_Genre = 44315 == 1000) OR (Gn_Genre = 3518 == 1000) OR "
                    + "(Gn_Genre = 18981 == 1000) OR (Gn_Genre = 18984 == 1000) OR "
                    + "(Gn_Genre = 3646 == 1000) OR (Gn_Genre = 3647 == 1000) OR "
                    + "(Gn_Genre = 3648 == 1000) OR (Gn_Genre = 18955 == 1000) OR "
                    + "(Gn_Genre = 44325 == 1000) OR (Gn_Genre = 33240 == 1000) OR "
                    + "(Gn_Genre = 34774 == 1000) OR (Gn_Genre = 3560 == 1000) OR "
                    + "(Gn_Genre = 44332 == 1000) OR (Gn_Genre = 19073 == 1000) OR "
                    + "(Gn_Genre = 19071 == 1000) OR (Gn_Genre = 19070 == 1000) OR "
                    + "(Gn_Genre = 19072 == 1000) OR (Gn_Genre = 44328 == 1000) OR "
                    + "(Gn_Genre = 44337 == 1000) OR (Gn_Genre = 19048 == 1000) OR "
                    + "(Gn_Genre = 19051 == 1000) OR (Gn_Genre = 19058 == 1000) OR "
                    + "(Gn_Genre = 18904 == 1000) OR (Gn_Genre = 18906 == 1000) OR "
                    + "(Gn_Genre = 18905 == 1000) OR (Gn_Genre = 71073 == 1000) OR "
                    + "(Gn_Genre = 3561 == 1000) OR (Gn_Genre = 19059 == 1000) OR "
                    + "(Gn_Genre = 3562 == 1000) OR (Gn_Genre = 71074 == 1000) OR "
                    + "(Gn_Genre = 71075 == 1000) OR (Gn_Genre = 33241 == 1000) OR "
                    + "(Gn_Genre = 19062 == 1000) OR (Gn_Genre = 18903 == 1000) OR "
                    + "(Gn_Genre = 19049 == 1000) OR (Gn_Genre = 19061 == 1000) OR "
                    + "(Gn_Genre = 19065 == 1000) OR (Gn_Genre = 19064 == 1000) OR "
                    + "(Gn_Genre = 3558 == 1000) OR (Gn_Genre = 33238 == 1000) OR "
                    + "(Gn_Genre = 19060 == 1000) OR (Gn_Genre = 44339 == 1000) OR "
                    + "(Gn_Genre = 33173 == 1000) OR (Gn_Genre = 44320 == 1000) OR "
                    + "(Gn_Genre = 44326 == 1000) OR (Gn_Genre = 3559 == 1000) OR "
                    + "(Gn_Genre = 31362 == 1000) OR (Gn_Genre = 44331 == 1000) OR "
                    + "(Gn_Genre = 19078 == 1000) OR (Gn_Genre = 31381 == 1000) OR "
                    + "(Gn_Genre = 19076 == 1000) OR (Gn_Genre = 19075 == 1000) OR "
                    + "(Gn_Genre = 19077 == 1000) OR (Gn_Genre = 44327 == 1000) OR "
                    + "(Gn_Genre = 44336 == 1000) OR (Gn_Genre = 44322 == 1000) OR "
                    + "(Gn_Genre = 19057 == 1000) OR (Gn_Genre = 44324 == 1000) OR "
                    + "(Gn_Genre = 44321 == 1000) OR (Gn_Genre = 18907 == 1000) OR "
                    + "(Gn_Genre = 19050 == 1000) OR (Gn_Genre = 33239 == 1000) OR "
                    + "(Gn_Genre = 44333 == 1000) OR (Gn_Genre = 19069 == 1000) OR "
                    + "(Gn_Genre = 19067 == 1000) OR (Gn_Genre = 44330 == 1000) OR "
                    + "(Gn_Genre = 19066 == 1000) OR (Gn_Genre = 19068 == 1000) OR "
                    + "(Gn_Genre = 44329 == 1000) OR (Gn_Genre = 44338 == 1000) OR "
                    + "(Gn_Genre = 44323 == 1000) OR (Gn_Genre = 34782 == 1000) OR "
                    + "(Gn_Genre = 19053 == 1000) OR (Gn_Genre = 18912 == 1000) OR "
                    + "(Gn_Genre = 23622 == 1000) OR (Gn_Genre = 3567 == 1000) OR "
                    + "(Gn_Genre = 71087 == 1000) OR (Gn_Genre = 71086 == 1000) OR "
                    + "(Gn_Genre = 71084 == 1000) OR (Gn_Genre = 71085 == 1000) OR "
                    + "(Gn_Genre = 71088 == 1000) OR (Gn_Genre = 71082 == 1000) OR "
                    + "(Gn_Genre = 71080 == 1000) OR (Gn_Genre = 71078 == 1000) OR "
                    + "(Gn_Genre = 71079 == 1000) OR (Gn_Genre = 71083 == 1000) OR "
                    + "(Gn_Genre = 71077 == 1000) OR (Gn_Genre = 71081 == 1000) OR "
                    + "(Gn_Genre = 3566 == 1000) OR (Gn_Genre = 18916 == 1000) OR "
                    + "(Gn_Genre = 18915 == 1000) OR (Gn_Genre = 23621 == 1000) OR "
                    + "(Gn_Genre = 18913 == 1000) OR (Gn_Genre = 18920 == 1000) OR "
                    + "(Gn_Genre = 18918 == 1000) OR (Gn_Genre = 18919 == 1000) OR "
                    + "(Gn_Genre = 18914 == 1000) OR (Gn_Genre = 18917 == 1000) OR "
                    + "(Gn_Genre = 18930 == 1000) OR (Gn_Genre = 18931 == 1000) OR "
                    + "(Gn_Genre = 18921 == 1000) OR (Gn_Genre = 23624 == 1000) OR "
                    + "(Gn_Genre = 18929 == 1000) OR (Gn_Genre = 71089 == 1000) OR "
                    + "(Gn_Genre = 71090 == 1000) OR (Gn_Genre = 71091 == 1000) OR "
                    + "(Gn_Genre = 3568 == 1000) OR (Gn_Genre = 18926 == 1000) OR "
                    + "(Gn_Genre = 18927 == 1000) OR (Gn_Genre = 18922 == 1000) OR "
                    + "(Gn_Genre = 18934 == 1000) OR (Gn_Genre = 18928 == 1000) OR "
                    + "(Gn_Genre = 18925 == 1000) OR (Gn_Genre = 18933 == 1000) OR "
                    + "(Gn_Genre = 18932 == 1000) OR (Gn_Genre = 18924 == 1000) OR "
                    + "(Gn_Genre = 18923 == 1000) OR (Gn_Genre = 18935 == 1000) OR "
                    + "(Gn_Genre = 18937 == 1000) OR (Gn_Genre = 18936 == 1000) OR "
                    + "(Gn_Genre = 18910 == 1000) OR (Gn_Genre = 5698 == 1000) OR "
                    + "(Gn_Genre = 44334 == 1000) OR (Gn_Genre = 23623 == 1000) OR "
                    + "(Gn_Genre = 3565 == 1000) OR (Gn_Genre = 3563 == 1000) OR "
                    + "(Gn_Genre = 3564 == 1000) OR (Gn_Genre = 18908 == 1000) OR "
                    + "(Gn_Genre = 71076 == 1000) OR (Gn_Genre = 19055 == 1000) OR "
                    + "(Gn_Genre = 23625 == 1000) OR (Gn_Genre = 3569 == 1000) OR "
                    + "(Gn_Genre = 3572 == 1000) OR (Gn_Genre = 44335 == 1000) OR "
                    + "(Gn_Genre = 3570 == 1000) OR (Gn_Genre = 19054 == 1000) OR "
                    + "(Gn_Genre = 18909 == 1000) OR (Gn_Genre = 19056 == 1000) OR "
                    + "(Gn_Genre = 18911 == 1000) OR (Gn_Genre = 3654 == 1000) OR "
                    + "(Gn_Genre = 33177 == 1000) OR (Gn_Genre = 3656 == 1000) OR "
                    + "(Gn_Genre = 3655 == 1000) OR (Gn_Genre = 3652 == 1000) OR "
                    + "(Gn_Genre = 3658 == 1000) OR (Gn_Genre = 3887 == 1000) OR "
                    + "(Gn_Genre = 3892 == 1000) OR (Gn_Genre = 3891 == 1000) OR "
                    + "(Gn_Genre = 44304 == 1000) OR (Gn_Genre = 23678 == 1000) OR "
                    + "(Gn_Genre = 3883 == 1000) OR (Gn_Genre = 5703 == 1000) OR "
                    + "(Gn_Genre = 33180 == 1000) OR (Gn_Genre = 3885 == 1000) OR "
                    + "(Gn_Genre = 3889 == 1000) OR (Gn_Genre = 3888 == 1000) OR "
                    + "(Gn_Genre = 44299 == 1000) OR (Gn_Genre = 44300 == 1000) OR "
                    + "(Gn_Genre = 3893 == 1000) OR (Gn_Genre = 3894 == 1000) OR "
                    + "(Gn_Genre = 3884 == 1000) OR (Gn_Genre = 44303 == 1000) OR "
                    + "(Gn_Genre = 31376 == 1000) OR (Gn_Genre = 24009 == 1000) OR "
                    + "(Gn_Genre = 3890 == 1000) OR (Gn_Genre = 3886 == 1000) OR "
                    + "(Gn_Genre = 3938 == 1000) OR (Gn_Genre = 44315 == 1000) OR "
                    + "(Gn_Genre = 3518 == 1000) OR (Gn_Genre = 18981 == 1000) OR "
                    + "(Gn_Genre = 18984 == 1000) OR (Gn_Genre = 3865 == 1000) OR "
                    + "(Gn_Genre = 3866 == 1000) OR (Gn_Genre = 3867 == 1000) OR "
                    + "(Gn_Genre = 3674 == 1000) OR (Gn_Genre = 3676 == 1000) OR "
                    + "(Gn_Genre = 3675 == 1000) OR (Gn_Genre = 3665 == 1000) OR "
                    + "(Gn_Genre = 3664 == 1000) OR (Gn_Genre = 3678 == 1000) OR "
                    + "(Gn_Genre = 3666 == 1000) OR (Gn_Genre = 23680 == 1000) OR "
                    + "(Gn_Genre = 23681 == 1000) OR (Gn_Genre = 3679 == 1000) OR "
                    + "(Gn_Genre = 3671 == 1000) OR (Gn_Genre = 3673 == 1000) OR "
                    + "(Gn_Genre = 3677 == 1000) OR (Gn_Genre = 3667 == 1000) OR "
                    + "(Gn_Genre = 3668 == 1000) OR (Gn_Genre = 3670 == 1000) OR "
                    + "(Gn_Genre = 3669 == 1000) OR (Gn_Genre = 3672 == 1000) OR "
                    + "(Gn_Genre = 3611 == 1000) OR (Gn_Genre = 3594 == 1000) OR "
                    + "(Gn_Genre = 3595 == 1000) OR (Gn_Genre = 18952 == 1000) OR "
                    + "(Gn_Genre = 18953 == 1000) OR (Gn_Genre = 3596 == 1000) OR "
                    + "(Gn_Genre = 3613 == 1000) OR (Gn_Genre = 3612 == 1000) OR "
                    + "(Gn_Genre = 3614 == 1000) OR (Gn_Genre = 3615 == 1000) OR "
                    + "(Gn_Genre = 3609 == 1000) OR (Gn_Genre = 3610 == 1000) OR "
                    + "(Gn_Genre = 3617 == 1000) OR (Gn_Genre = 3618 == 1000) OR "
                    + "(Gn_Genre = 3622 == 1000) OR (Gn_Genre = 3619 == 1000) OR "
                    + "(Gn_Genre = 3620 == 1000) OR (Gn_Genre = 3621 == 1000) OR "
                    + "(Gn_Genre = 3616 == 1000) OR (Gn_Genre = 3591 == 1000) OR "
                    + "(Gn_Genre = 3589 == 1000) OR (Gn_Genre = 3592 == 1000) OR "
                    + "(Gn_Genre = 3593 == 1000) OR (Gn_Genre = 3590 == 1000) OR "
                    + "(Gn_Genre = 3729 == 1000) OR (Gn_Genre = 3730 == 1000) OR "
                    + "(Gn_Genre = 3862 == 1000) OR (Gn_Genre = 18976 == 1000) OR "
                    + "(Gn_Genre = 3863 == 1000) OR (Gn_Genre = 3861 == 1000) OR "
                    + "(Gn_Genre = 3941 == 1000) OR (Gn_Genre = 3943 == 1000) OR "
                    + "(Gn_Genre = 3935 == 1000) OR (Gn_Genre = 3942 == 1000) OR "
                    + "(Gn_Genre = 3375 == 1000) OR (Gn_Genre = 18979 == 1000) OR "
                    + "(Gn_Genre = 3944 == 1000) OR (Gn_Genre = 3908 == 1000) OR "
                    + "(Gn_Genre = 3909 == 1000) OR (Gn_Genre = 3910 == 1000) OR "
                    + "(Gn_Genre = 3907 == 1000) OR (Gn_Genre = 33229 == 1000) OR "
                    + "(Gn_Genre = 3911 == 1000) OR (Gn_Genre = 3912 == 1000) OR "
                    + "(Gn_Genre = 3913 == 1000) OR (Gn_Genre = 3914 == 1000) OR "
                    + "(Gn_Genre = 18980 == 1000) OR (Gn_Genre = 3519 == 1000) OR "
                    + "(Gn_Genre = 23632 == 1000) OR (Gn_Genre = 3939 == 1000) OR "
                    + "(Gn_Genre = 3940 == 1000) OR (Gn_Genre = 18978 == 1000) OR "
                    + "(Gn_Genre = 3936 == 1000) OR (Gn_Genre = 18977 == 1000) OR "
                    + "(Gn_Genre = 3937 == 1000) OR (Gn_Genre = 3721 == 1000) OR "
                    + "(Gn_Genre = 44307 == 1000) OR (Gn_Genre = 3723 == 1000) OR "
                    + "(Gn_Genre = 3719 == 1000) OR (Gn_Genre = 44308 == 1000) OR "
                    + "(Gn_Genre = 3720 == 1000) OR (Gn_Genre = 33183 == 1000) OR "
                    + "(Gn_Genre = 3714 == 1000) OR (Gn_Genre = 3717 == 1000) OR "
                    + "(Gn_Genre = 3724 == 1000) OR (Gn_Genre = 44311 == 1000) OR "
                    + "(Gn_Genre = 44312 == 1000) OR (Gn_Genre = 3716 == 1000) OR "
                    + "(Gn_Genre = 3722 == 1000) OR (Gn_Genre = 3718 == 1000) OR "
                    + "(Gn_Genre = 18956 == 1000) OR (Gn_Genre = 3725 == 1000) OR "
                    + "(Gn_Genre = 3698 == 1000) OR (Gn_Genre = 3697 == 1000) OR "
                    + "(Gn_Genre = 3699 == 1000) OR (Gn_Genre = 3695 == 1000) OR "
                    + "(Gn_Genre = 3696 == 1000) OR (Gn_Genre = 3700 == 1000) OR "
                    + "(Gn_Genre = 3701 == 1000) OR (Gn_Genre = 3711 == 1000) OR "
                    + "(Gn_Genre = 3712 == 1000) OR (Gn_Genre = 3709 == 1000) OR "
                    + "(Gn_Genre = 3710 == 1000) OR (Gn_Genre = 3713 == 1000) OR "
                    + "(Gn_Genre = 3707 == 1000) OR (Gn_Genre = 3708 == 1000) OR "
                    + "(Gn_Genre = 18973 == 1000) OR (Gn_Genre = 18972 == 1000) OR "
                    + "(Gn_Genre = 18963 == 1000) OR (Gn_Genre = 18970 == 1000) OR "
                    + "(Gn_Genre = 18974 == 1000) OR (Gn_Genre = 18975 == 1000) OR "
                    + "(Gn_Genre = 18969 == 1000) OR (Gn_Genre = 18968 == 1000) OR "
                    + "(Gn_Genre = 3705 == 1000) OR (Gn_Genre = 18971 == 1000) OR "
                    + "(Gn_Genre = 24022 == 1000) OR (Gn_Genre = 18965 == 1000) OR "
                    + "(Gn_Genre = 18967 == 1000) OR (Gn_Genre = 18966 == 1000) OR "
                    + "(Gn_Genre = 18964 == 1000) OR (Gn_Genre = 3706 == 1000) OR "
                    + "(Gn_Genre = 3704 == 1000) OR (Gn_Genre = 3738 == 1000) OR "
                    + "(Gn_Genre = 3740 == 1000) OR (Gn_Genre = 18881 == 1000) OR "
                    + "(Gn_Genre = 3734 == 1000) OR (Gn_Genre = 3733 == 1000) OR "
                    + "(Gn_Genre = 3735 == 1000) OR (Gn_Genre = 3736 == 1000) OR "
                    + "(Gn_Genre = 3743 == 1000) OR (Gn_Genre = 3744 == 1000) OR "
                    + "(Gn_Genre = 3746 == 1000) OR (Gn_Genre = 3742 == 1000) OR "
                    + "(Gn_Genre = 3745 == 1000) OR (Gn_Genre = 3741 == 1000) OR "
                    + "(Gn_Genre = 3747 == 1000) OR (Gn_Genre = 3748 == 1000) OR "
                    + "(Gn_Genre = 5702 == 1000) OR (Gn_Genre = 44309 == 1000) OR "
                    + "(Gn_Genre = 44310 == 1000) OR (Gn_Genre = 3739 == 1000) OR "
                    + "(Gn_Genre = 44305 == 1000) OR (Gn_Genre = 3737 == 1000) OR "
                    + "(Gn_Genre = 3952 == 1000) OR (Gn_Genre = 3950 == 1000) OR "
                    + "(Gn_Genre = 3951 == 1000) OR (Gn_Genre = 3947 == 1000) OR "
                    + "(Gn_Genre = 3946 == 1000) OR (Gn_Genre = 3924 == 1000) OR "
                    + "(Gn_Genre = 3921 == 1000) OR (Gn_Genre = 18986 == 1000) OR "
                    + "(Gn_Genre = 3922 == 1000) OR (Gn_Genre = 18985 == 1000) OR "
                    + "(Gn_Genre = 3923 == 1000) OR (Gn_Genre = 3929 == 1000) OR "
                    + "(Gn_Genre = 44301 == 1000) OR (Gn_Genre = 31379 == 1000) OR "
                    + "(Gn_Genre = 3930 == 1000) OR (Gn_Genre = 44302 == 1000) OR "
                    + "(Gn_Genre = 18987 == 1000) OR (Gn_Genre = 31380 == 1000) OR "
                    + "(Gn_Genre = 3860 == 1000) OR (Gn_Genre = 3920 == 1000) OR "
                    + "(Gn_Genre = 3925 == 1000) OR (Gn_Genre = 3931 == 1000) OR "
                    + "(Gn_Genre = 23638 == 1000) OR (Gn_Genre = 4319 == 1000) OR "
                    + "(Gn_Genre = 18988 == 1000) OR (Gn_Genre = 4318 == 1000) OR "
                    + "(Gn_Genre = 4320 == 1000) OR (Gn_Genre = 3927 == 1000) OR "
                    + "(Gn_Genre = 3928 == 1000) OR (Gn_Genre = 3926 == 1000) OR "
                    + "(Gn_Genre = 33168 == 1000) OR (Gn_Genre = 3849 == 1000) OR "
                    + "(Gn_Genre = 3831 == 1000) OR (Gn_Genre = 3834 == 1000) OR "
                    + "(Gn_Genre = 3837 == 1000) OR (Gn_Genre = 3835 == 1000) OR "
                    + "(Gn_Genre = 3840 == 1000) OR (Gn_Genre = 3858 == 1000) OR "
                    + "(Gn_Genre = 33217 == 1000) OR (Gn_Genre = 3855 == 1000) OR "
                    + "(Gn_Genre = 3857 == 1000) OR (Gn_Genre = 3856 == 1000) OR "
                    + "(Gn_Genre = 3842 == 1000) OR (Gn_Genre = 3844 == 1000) OR "
                    + "(Gn_Genre = 3846 == 1000) OR (Gn_Genre = 31347 == 1000) OR "
                    + "(Gn_Genre = 3845 == 1000) OR (Gn_Genre = 3843 == 1000) OR "
                    + "(Gn_Genre = 3851 == 1000) OR (Gn_Genre = 3852 == 1000) OR "
                    + "(Gn_Genre = 3854 == 1000) OR (Gn_Genre = 3853 == 1000) OR "
                    + "(Gn_Genre = 3829 == 1000) OR (Gn_Genre = 3828 == 1000) OR "
                    + "(Gn_Genre = 3827 == 1000) OR (Gn_Genre = 33171 == 1000) OR "
                    + "(Gn_Genre = 18889 == 1000) OR (Gn_Genre = 18888 == 1000) OR "
                    + "(Gn_Genre = 18883 == 1000) OR (Gn_Genre = 18886 == 1000) OR "
                    + "(Gn_Genre = 3830 == 1000) OR (Gn_Genre = 3826 == 1000) OR "
                    + "(Gn_Genre = 44313 == 1000) OR (Gn_Genre = 44314 == 1000) OR "
                    + "(Gn_Genre = 3838 == 1000) OR (Gn_Genre = 3839 == 1000) OR "
                    + "(Gn_Genre = 3833 == 1000) OR (Gn_Genre = 3832 == 1000) OR "
                    + "(Gn_Genre = 3847 == 1000) OR (Gn_Genre = 3836 == 1000) OR "
                    + "(Gn_Genre = 3841 == 1000) OR (Gn_Genre = 3850 == 1000) OR "
                    + "(Gn_Genre = 3848 == 1000) OR (Gn_Genre = 3692 == 1000) OR "
                    + "(Gn_Genre = 3690 == 1000) OR (Gn_Genre = 33231 == 1000) OR "
                    + "(Gn_Genre = 33223 == 1000) OR (Gn_Genre = 3691 == 1000) OR "
                    + "(Gn_Genre = 3693 == 1000) OR (Gn_Genre = 3688 == 1000) OR "
                    + "(Gn_Genre = 3686 == 1000) OR (Gn_Genre = 5701 == 1000) OR "
                    + "(Gn_Genre = 3687 == 1000) OR (Gn_Genre = 3689 == 1000) OR "
                    + "(Gn_Genre = 3685 == 1000) OR (Gn_Genre = 3974 == 1000) OR "
                    + "(Gn_Genre = 3972 == 1000) OR (Gn_Genre = 18995 == 1000) OR "
                    + "(Gn_Genre = 18996 == 1000) OR (Gn_Genre = 3967 == 1000) OR "
                    + "(Gn_Genre = 3969 == 1000) OR (Gn_Genre = 3968 == 1000) OR "
                    + "(Gn_Genre = 3970 == 1000) OR (Gn_Genre = 3964 == 1000) OR "
                    + "(Gn_Genre = 3971 == 1000) OR (Gn_Genre = 3965 == 1000) OR "
                    + "(Gn_Genre = 3962 == 1000) OR (Gn_Genre = 3966 == 1000) OR "
                    + "(Gn_Genre = 3961 == 1000) OR (Gn_Genre = 3960 == 1000) OR "
                    + "(Gn_Genre = 3963 == 1000) OR (Gn_Genre = 3973 == 1000) OR "
                    + "(Gn_Genre = 5700 == 1000) OR (Gn_Genre = 3681 == 1000) OR "
                    + "(Gn_Genre = 3683 == 1000) OR (Gn_Genre = 3682 == 1000) OR "
                    + "(Gn_Genre = 3872 == 1000) OR (Gn_Genre = 3877 == 1000) OR "
                    + "(Gn_Genre = 34776 == 1000) OR (Gn_Genre = 18989 == 1000) OR "
                    + "(Gn_Genre = 31382 == 1000) OR (Gn_Genre = 31359 == 1000) OR "
                    + "(Gn_Genre = 3874 == 1000) OR (Gn_Genre = 18990 == 1000) OR "
                    + "(Gn_Genre = 3882 == 1000) OR (Gn_Genre = 18992 == 1000) OR "
                    + "(Gn_Genre = 18991 == 1000) OR (Gn_Genre = 18993 == 1000) OR "
                    + "(Gn_Genre = 3881 == 1000) OR (Gn_Genre = 3879 == 1000) OR "
                    + "(Gn_Genre = 3876 == 1000) OR (Gn_Genre = 3875 == 1000) OR "
                    + "(Gn_Genre = 3880 == 1000) OR (Gn_Genre = 3873 == 1000) OR "
                    + "(Gn_Genre = 3878 == 1000) OR (Gn_Genre = 3584 == 1000) OR "
                    + "(Gn_Genre = 3583 == 1000) OR (Gn_Genre = 3585 == 1000) OR "
                    + "(Gn_Genre = 3576 == 1000) OR (Gn_Genre = 18942 == 1000) OR "
                    + "(Gn_Genre = 18943 == 1000) OR (Gn_Genre = 18941 == 1000) OR "
                    + "(Gn_Genre = 18940 == 1000) OR (Gn_Genre = 18948 == 1000) OR "
                    + "(Gn_Genre = 18938 == 1000) OR (Gn_Genre = 18944 == 1000) OR "
                    + "(Gn_Genre = 18945 == 1000) OR (Gn_Genre = 18939 == 1000) OR "
                    + "(Gn_Genre = 18946 == 1000) OR (Gn_Genre = 3574 == 1000) OR "
                    + "(Gn_Genre = 18947 == 1000) OR (Gn_Genre = 3575 == 1000) OR "
                    + "(Gn_Genre = 18949 == 1000) OR (Gn_Genre = 18951 == 1000) OR "
                    + "(Gn_Genre = 18950 == 1000) OR (Gn_Genre = 3577 == 1000) OR "
                    + "(Gn_Genre = 3580 == 1000) OR (Gn_Genre = 3581 == 1000) OR "
                    + "(Gn_Genre = 4317 == 1000) OR (Gn_Genre = 3798 == 1000) OR "
                    + "(Gn_Genre = 3806 == 1000) OR (Gn_Genre = 3803 == 1000) OR "
                    + "(Gn_Genre = 3797 == 1000) OR (Gn_Genre = 3805 == 1000) OR "
                    + "(Gn_Genre = 3804 == 1000) OR (Gn_Genre = 3807 == 1000) OR "
                    + "(Gn_Genre = 3814 == 1000) OR (Gn_Genre = 3812 == 1000) OR "
                    + "(Gn_Genre = 3813 == 1000) OR (Gn_Genre = 3811 == 1000) OR "
                    + "(Gn_Genre = 3817 == 1000) OR (Gn_Genre = 3815 == 1000) OR "
                    + "(Gn_Genre = 3816 == 1000) OR (Gn_Genre = 18884 == 1000) OR "
                    + "(Gn_Genre = 3818 == 1000) OR (Gn_Genre = 3819 == 1000) OR "
                    + "(Gn_Genre = 3820 == 1000) OR (Gn_Genre = 3796 == 1000) OR "
                    + "(Gn_Genre = 3821 == 1000) OR (Gn_Genre = 3822 == 1000) OR "
                    + "(Gn_Genre = 24008 == 1000) OR (Gn_Genre = 31366 == 1000) OR "
                    + "(Gn_Genre = 3802 == 1000) OR (Gn_Genre = 3799 == 1000) OR "
                    + "(Gn_Genre = 3800 == 1000) OR (Gn_Genre = 3801 == 1000) OR "
                    + "(Gn_Genre = 3809 == 1000) OR (Gn_Genre = 3808 == 1000) OR "
                    + "(Gn_Genre = 3810 == 1000) OR (Gn_Genre = 3764 == 1000) OR "
                    + "(Gn_Genre = 24011 == 1000) OR (Gn_Genre = 3752 == 1000) OR "
                    + "(Gn_Genre = 3766 == 1000) OR (Gn_Genre = 3768 == 1000) OR "
                    + "(Gn_Genre = 33170 == 1000) OR (Gn_Genre = 3767 == 1000) OR "
                    + "(Gn_Genre = 3776 == 1000) OR (Gn_Genre = 18887 == 1000) OR "
                    + "(Gn_Genre = 18885 == 1000) OR (Gn_Genre = 3757 == 1000) OR "
                    + "(Gn_Genre = 3756 == 1000) OR (Gn_Genre = 3759 == 1000) OR "
                    + "(Gn_Genre = 3762 == 1000) OR (Gn_Genre = 3760 == 1000) OR "
                    + "(Gn_Genre = 3763 == 1000) OR (Gn_Genre = 3765 == 1000) OR "
                    + "(Gn_Genre = 3761 == 1000) OR (Gn_Genre = 3769 == 1000) OR "
                    + "(Gn_Genre = 24007 == 1000) OR (Gn_Genre = 3775 == 1000) OR "
                    + "(Gn_Genre = 3751 == 1000) OR (Gn_Genre = 3754 == 1000) OR "
                    + "(Gn_Genre = 3758 == 1000) OR (Gn_Genre = 3755 == 1000) OR "
                    + "(Gn_Genre = 3753 == 1000) OR (Gn_Genre = 3773 == 1000) OR "
                    + "(Gn_Genre = 3778 == 1000) OR (Gn_Genre = 3774 == 1000) OR "
                    + "(Gn_Genre = 3779 == 1000) OR (Gn_Genre = 3780 == 1000) OR "
                    + "(Gn_Genre = 3785 == 1000) OR (Gn_Genre = 3787 == 1000) OR "
                    + "(Gn_Genre = 4316 == 1000) OR (Gn_Genre = 3789 == 1000) OR "
                    + "(Gn_Genre = 3788 == 1000) OR (Gn_Genre = 3786 == 1000) OR "
                    + "(Gn_Genre = 3777 == 1000) OR (Gn_Genre = 44343 == 1000) OR "
                    + "(Gn_Genre = 3781 == 1000) OR (Gn_Genre = 3782 == 1000) OR "
                    + "(Gn_Genre = 3790 == 1000) OR (Gn_Genre = 3783 == 1000) OR "
                    + "(Gn_Genre = 4315 == 1000) OR (Gn_Genre = 3772 == 1000) OR "
                    + "(Gn_Genre = 3791 == 1000) OR (Gn_Genre = 3792 == 1000) OR "
                    + "(Gn_Genre = 3793 == 1000) OR (Gn_Genre = 3794 == 1000) OR "
                    + "(Gn_Genre = 3784 == 1000) OR (Gn_Genre = 18882 == 1000) OR "
                    + "(Gn_Genre = 3770 == 1000) OR (Gn_Genre = 3771 == 1000) OR "
                    + "(Gn_Genre = 33169 == 1000) OR (Gn_Genre = 3976 == 1000) OR "
                    + "(Gn_Genre = 3975 == 1000) OR (Gn_Genre = 2849 == 1000) OR "
                    + " (Gn_Genre = 2854 == 1000) OR  (Gn_Genre = 2852 == 1000) OR "
                    + " (Gn_Genre = 33185 == 1000) OR (Gn_Genre = 31316 == 1000) OR "
                    + "(Gn_Genre = 2851 == 1000) OR  (Gn_Genre = 2856 == 1000) OR "
                    + " (Gn_Genre = 2850 == 1000) OR  (Gn_Genre = 2855 == 1000) OR "
                    + " (Gn_Genre = 2874 == 1000) OR  (Gn_Genre = 2875 == 1000) OR "
                    + " (Gn_Genre = 2873 == 1000) OR  (Gn_Genre = 70572 == 1000) OR "
                    + "(Gn_Genre = 33186 == 1000) OR (Gn_Genre = 71070 == 1000) OR "
                    + "(Gn_Genre = 2872 == 1000) OR  (Gn_Genre = 18823 == 1000) OR "
                    + "(Gn_Genre = 71068 == 1000) OR (Gn_Genre = 2876 == 1000) OR "
                    + " (Gn_Genre = 18824 == 1000) OR (Gn_Genre = 2877 == 1000) OR "
                    + " (Gn_Genre = 2880 == 1000) OR  (Gn_Genre = 33192 == 1000) OR "
                    + "(Gn_Genre = 71071 == 1000) OR (Gn_Genre = 2878 == 1000) OR "
                    + " (Gn_Genre = 4303 == 1000) OR  (Gn_Genre = 5677 == 1000) OR "
                    + " (Gn_Genre = 2879 == 1000) OR  (Gn_Genre = 2871 == 1000) OR "
                    + " (Gn_Genre = 2870 == 1000) OR  (Gn_Genre = 71065 == 1000))",
            "GENERATE PLAYLIST WHERE ((GN_Mood = 65330 == 1000) OR "
                    + "(GN_Mood = 42951 == 1000) OR (GN_Mood = 42958 == 1000) OR (GN_Mood = 65329 == 1000))"
    };

    /**
     * Same text that resIdToUri builds from ContentResolver.SCHEME_ANDROID_RESOURCE plus "://".
     * resIdToUri builds it again instead of reading this constant, so a change here does not alter
     * the URIs it produces.
     */
    private static final String ANDROID_RESOURCE = "android.resource://";
    /**
     * Matches the "page_" prefix that onCreate concatenates with the slot index and that
     * updateMusicCurationPlayList builds from "page" + "_" + index. Both places use literals, so a
     * change here must be copied by hand or saved page orders will no longer be found.
     */
    private static final String KEY_PAGE_PREFIX = "page_";
    /**
     * Same string as the literal key that onCreate reads and updateMusicCurationPlayList writes. A
     * missing key makes onCreate fall back to four pages.
     */
    private static final String KEY_PAGECOUNT = "page_count";

    private ViewPager mViewPager;
    /**
     * Static, so these three lists belong to the class and outlive any one fragment.
     * updateFavoritesCoverArt, updateMostPlayedCoverArt and updateUserPlaylistCoverArt each clear
     * their own list and refill it from the database. setMusicCurationList joins all three, in the
     * order favorites, most played, user playlist, to seed the more-like-this request. Duplicates
     * across the lists are kept.
     */
    private static List<Track> trackListFavorite = new ArrayList<Track>();
    private static List<Track> trackListMostPlayed = new ArrayList<Track>();
    private static List<Track> trackListUserPlayList = new ArrayList<Track>();
    /**
     * Starts at 4 and sizes lastProcess in onCreate before the stored count replaces it. After
     * that it must equal pageInfo.size() and recommendationLists.size().
     * updateMusicCurationPlayList adds one when it appends a page, and message 205 subtracts one
     * when it drops an empty page.
     */
    private int pageCount = 4; // dynamic change
    /**
     * These four fields each hold the pager slot of one page type, or -1 when that type has no
     * page: pageYouMayLike holds type 51, pageRandomTempo type 52, pagePlaylistForYou type 50 and
     * pageMoreLikeThis type 53. randomPageNum reads the other three so that two types never share
     * a slot.
     */
    private int pageYouMayLike = -1;
    private int pageRandomTempo = -1; // SLOW, MEDIUM, FAST
    private int pagePlaylistForYou = -1;
    private int pageMoreLikeThis = -1;
    /**
     * Parallel to pageInfo. Element i is the same List object as pageInfo.get(i).getTrackList(),
     * which is why clearing and refilling a page's list in updateMusicCurationPlayList shows up in
     * the adapter without copying. Removing or adding a page must change both lists at the same
     * index.
     */
    private List<List<Track>> recommendationLists = new ArrayList<List<Track>>();
    private CreativeImageViewAdapter mAdapter;
    /**
     * Scratch arrays for the four adapter page builders, sized to the number of images each cover
     * creator takes (3, 4, 4 and 3). Each instantiateItemPage* call overwrites its array
     * completely before passing the entries on, so nothing is carried from one page build to the
     * next.
     */
    private String[] coverArtCreator1 = new String[3];
    private String[] coverArtCreator2 = new String[4];
    private String[] coverArtCreator3 = new String[4];
    private String[] coverArtCreator4 = new String[3];
    private long updateListTime = -1L;
    private CreativeImageButton moodStationButton;
    /**
     * One done flag per page slot, sized in onCreate. A flag becomes true when
     * updateMusicCurationPlayList stores results for that slot while a reload is pending, or when
     * the slot is past the current page count. The handler and the adapter hide the progress bar
     * or show the pager only when every flag is true.
     */
    private boolean[] lastProcess;
    private TextView mCampaignText;
    private LinearLayout mDefaultMusicCover;
    private TempoLevel1 mRandomTempo;
    /**
     * Set in setMusicCurationList from the "selected_mood" preference, with -1 when the preference
     * was never written, and passed unchanged to generateRecommendMoodPlayList.
     */
    private int mMoodIndex;
    private CreativeImageButton mFavoritesButton;
    private CreativeImageButton mMostPlayedButton;
    private CreativeImageButton mUserPlaylistButton;
    private CreativeImageButton mTimeLineButton;
    private DatabaseHelper mDatabaseHelper;
    /**
     * One entry per pager slot, in display order. onCreate fills slots through set() on a list
     * pre-filled with nulls; later pages are appended or removed alongside recommendationLists.
     */
    private List<PageInfo> pageInfo;
    private int selectMediaId;
    /**
     * Index into mLayoutCoachMarkViewCallbacks of the tutorial step on screen. The overlay click
     * handler advances it, and it wraps to 0 once the last step has been passed.
     */
    private int mCurrentCoachMarkPage;
    /**
     * Copy of the "tutorial_home_on_off" preference, which defaults to true. It is read again in
     * onCreateView and onStart and cleared for good after the last tutorial step. While it is
     * false, invalidateCoachView does nothing.
     */
    private boolean mCoachMarkEnabled = false;
    CirclePageIndicator mPageIndicator;
    private List<ILayoutCoachMarkView> mLayoutCoachMarkViewCallbacks;
    /**
     * Kept so that onDestroyView can unregister the exact listener fitInRemainSpace added. A new
     * instance would not match.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private ActionBar.OnMenuVisibilityListener mMenuVisibilityListener;
    private CoachMarkView mCoachMarkView;
    private TextView mGracenoteLogoText;
    private View mMenuFirstRow;
    private View mMenuSecondRow;
    /**
     * Side padding of the menu block in pixels. The block is sized with this padding counted
     * twice, and fitInRemainSpace subtracts it twice again when it works out the height left for
     * the pager.
     */
    private float mMenuPadding;
    private int mScreenWidth;
    /**
     * Root view inflated in onCreateView. removeOnGlobalLayoutListener reads it, so it must be set
     * before onDestroyView runs.
     */
    private View mView = null;
    /**
     * Set to true at the end of onCreateView and back to false by the first global layout
     * callback. While it is true, onStart leaves the coach-mark setup to that layout callback,
     * because the view has not been measured yet and the tutorial steps read view positions and
     * sizes.
     */
    private boolean mUseCreateViewCoachMark = false;

    // Refreshes the matching cover art when the playlist database changes
    private BroadcastReceiver mDatabaseUpdateReceiver = new BroadcastReceiver() {
        // Matches the action string exactly and rereads only the table that changed. Actions
        // outside the four strings are ignored, and the filter in onStart lets only these four
        // through.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_update_favorites".equals(action)) {
                updateFavoritesCoverArt();
            } else if ("action_update_user_playlists".equals(action)) {
                updateUserPlaylistCoverArt();
            } else if ("action_update_most_played".equals(action)) {
                updateMostPlayedCoverArt();
            } else if ("action_update_timeline".equals(action)) {
                updateTimelineCoverArt();
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. onResume
     * hands it to the curation manager as the current handler, and onDetach stores it there as the
     * last handler. Every branch is wrapped in a catch-all that prints the stack trace, so an
     * exception while handling one message does not reach the looper.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Clears the manager's search-failed flag only when the network is up, and
                    // redraws the placeholder text when a reload is pending. The message is then
                    // forwarded to the activity in every case.
                    case 200:
                        if (isNetworkEnable() && mMusicCurationManager.isSearchFail()) {
                            mMusicCurationManager.setSearchFail(false);
                            if (MediaActivity.isNeedReloadMusicCover()) {
                                setMusicCoverView();
                            }
                        }
                        sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        break;
                    case 201:
                        // Builds new recommendation lists only once at least 20 tracks are counted
                        // as registered. The same threshold of 20 decides the search-failed state
                        // in 207, the early pager reveal in 202 and the choices in onResume and
                        // setMusicCurationList. The mood station button is enabled whether or not
                        // lists were built.
                        if (mMusicCurationManager.getMusicIdDBRegisterFullCount() >= 20) {
                            generateMusicCurationPlayList();
                        }
                        if (moodStationButton != null) {
                            moodStationButton.setEnabled(true);
                        }
                        sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        break;
                    case 202:
                        // arg1 of 0 marks a result for the type stored under "type" in the data
                        // bundle. A bundle without that key gives -1, which matches no page. The
                        // flag scan after the update decides whether every slot has its results
                        // yet.
                        if (msg.arg1 == 0) {
                            int type = msg.getData().getInt("type", -1);
                            updateMusicCurationPlayList(type);
                            boolean fullComplete = true;
                            for (boolean val : lastProcess) {
                                if (!val) {
                                    fullComplete = false;
                                }
                            }
                            if (fullComplete) {
                                // All slots are done, but the first search is not finished and is
                                // still running or has fewer than 20 registered tracks, so these
                                // results are intermediate. In that case the pager is revealed
                                // early only when at least 20 are registered, at least one of the
                                // four result lists is non-empty and the app is visible. The break
                                // ends the whole switch, so the progress bar stays on.
                                if (!mMusicCurationManager.isCompleteFirstSearching()
                                        && (mMusicCurationManager.isSearching()
                                        || mMusicCurationManager.getMusicIdDBRegisterFullCount() < 20)) {
                                    if (mMusicCurationManager.getMusicIdDBRegisterFullCount() >= 20
                                            && (mMusicCurationManager.getResultTrackList(50).size() != 0
                                            || mMusicCurationManager.getResultTrackList(51).size() != 0
                                            || mMusicCurationManager.getResultTrackList(52).size() != 0
                                            || mMusicCurationManager.getResultTrackList(53).size() != 0)
                                            && MediaApplication.isVisible()) {
                                        MediaActivity.setIsNeedReloadMusicCover(false);
                                        hideCampaign();
                                    }
                                    break;
                                }
                                // Final completion: the progress bar goes off and the rescan flag
                                // is cleared, so the next onCreate keeps the saved page order
                                // instead of shuffling it again.
                                setForceProgressBarVisibility(false);
                                MediaActivity.setIsNeedGnRescan(false);
                                if (MediaApplication.isVisible()) {
                                    MediaActivity.setIsNeedReloadMusicCover(false);
                                    hideCampaign();
                                }
                                // When all four result lists are empty, resultZeroCover replaces
                                // the pager that was just revealed with the placeholder and its
                                // no-result or no-song text.
                                if (mMusicCurationManager.getResultTrackList(50).size() == 0
                                        && mMusicCurationManager.getResultTrackList(51).size() == 0
                                        && mMusicCurationManager.getResultTrackList(52).size() == 0
                                        && mMusicCurationManager.getResultTrackList(53).size() == 0) {
                                    resultZeroCover();
                                }
                            }
                        }
                        break;
                    case 203:
                        mMusicCurationManager.setCompleteFirstSearching(true);
                        generateMusicCurationPlayList();
                        if (moodStationButton != null) {
                            moodStationButton.setEnabled(true);
                        }
                        sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        break;
                    case 205:
                        // Removal is scheduled by updateMusicCurationPlayList when a type comes
                        // back with no results. The page is found by type and dropped only if its
                        // own list is still empty, so a page that was filled earlier survives an
                        // empty refresh. If no page has that type, nothing changes.
                        if (msg.arg1 == 0) {
                            int delItemType = msg.getData().getInt("type", -1);
                            int delItemIndex = -1;
                            for (int i = 0; i < pageInfo.size(); i++) {
                                if (pageInfo.get(i).getPageType() == delItemType) {
                                    delItemIndex = i;
                                    break;
                                }
                            }
                            // Drop a page whose track list ended up empty
                            if (delItemIndex != -1 && pageInfo.get(delItemIndex).getTrackList().size() <= 0) {
                                // Both parallel lists lose the same index, so the adapter position
                                // and pageInfo stay aligned for instantiateItemPage.
                                pageInfo.remove(delItemIndex);
                                recommendationLists.remove(delItemIndex);
                                // The done flags of the later pages move down with them, and the
                                // freed trailing slot is marked done. Going from 4 to 3 pages sets
                                // lastProcess[3], so the completion check no longer waits on it.
                                System.arraycopy(lastProcess, delItemIndex + 1, lastProcess, delItemIndex, lastProcess.length - delItemIndex - 1);
                                pageCount--;
                                for (int i = pageCount; i < lastProcess.length; i++) {
                                    lastProcess[i] = true;
                                }
                                boolean fullComplete = true;
                                for (boolean val : lastProcess) {
                                    if (!val) {
                                        fullComplete = false;
                                    }
                                }
                                // With every flag set: if the first search has finished, the
                                // progress bar goes off, the pager is shown when visible, and the
                                // placeholder returns if no pages remain. Before the first search
                                // finishes, the pager is revealed only if at least one page is
                                // left.
                                if (fullComplete) {
                                    if (mMusicCurationManager.isCompleteFirstSearching()) {
                                        setForceProgressBarVisibility(false);
                                        if (MediaApplication.isVisible()) {
                                            MediaActivity.setIsNeedReloadMusicCover(false);
                                            hideCampaign();
                                        }
                                        if (pageCount < 1) {
                                            resultZeroCover();
                                        }
                                    } else if (pageCount > 0 && MediaApplication.isVisible()) {
                                        MediaActivity.setIsNeedReloadMusicCover(false);
                                        hideCampaign();
                                    }
                                }
                                // The adapter's getItemPosition returns POSITION_NONE, so every
                                // page is rebuilt after this call and positions after the removed
                                // slot move down by one.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 207:
                        // Marks the search as failed only when the manager has no completion flag,
                        // the first search has not finished and fewer than 20 tracks are
                        // registered. Any other state clears the flag. The placeholder text picked
                        // by collectingMusic follows this flag.
                        if (!mMusicCurationManager.hasCompleteSearchingFlag()
                                && !mMusicCurationManager.isCompleteFirstSearching()
                                && mMusicCurationManager.getMusicIdDBRegisterFullCount() < 20) {
                            mMusicCurationManager.setSearchFail(true);
                        } else {
                            mMusicCurationManager.setSearchFail(false);
                        }
                        if (MediaActivity.isNeedReloadMusicCover()) {
                            setMusicCoverView();
                        }
                        break;
                    // Redraws the placeholder state without checking whether a reload is pending,
                    // unlike 200, 207 and 209.
                    case 208:
                        setMusicCoverView();
                        break;
                    case 209:
                        mMusicCurationManager.setSearchFail(false);
                        if (MediaActivity.isNeedReloadMusicCover()) {
                            setMusicCoverView();
                        }
                        break;
                    default:
                        // Message codes not handled above go to both activity forwarders
                        // unchanged.
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Three tempo levels, each carrying a string id. setMusicCurationList passes values() to the
     * tempo request, so all three are sent in declaration order: SLOW, MEDIUM, FAST. Reordering or
     * adding constants changes that request.
     */
    public enum TempoLevel1 {
        SLOW("34282"),
        MEDIUM("34283"),
        FAST("43078");

        String value;
        TempoLevel1(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }

    }

    /**
     * Takes no arguments; all page state comes from preferences in onCreate.
     */
    public static MusicCoverFragment newInstance() {
        return new MusicCoverFragment();
    }


    /**
     * One pager page. Its type (50 to 53) selects the cover builder in instantiateItemPage and is
     * saved under the page's slot key. The constructor turns a null label into "" and a null list
     * into a new empty list, so the adapter always has a list to check. The list object is the one
     * shared with recommendationLists; replacing it through setTrackList would leave the adapter
     * holding the old list.
     */
    private class PageInfo {
        private int pageType;
        private String coverText;
        private List<Track> trackList;

        public PageInfo(int pageType, String coverText, List<Track> trackList) {
            this.pageType = pageType;
            this.coverText = coverText;
            if (this.coverText == null) {
                this.coverText = "";
            }
            this.trackList = trackList;

            if (this.trackList == null) {
                this.trackList = new ArrayList<Track>();
            }
        }

        public int getPageType() {
            return pageType;
        }

        public void setPageType(int pageType) {
            this.pageType = pageType;
        }

        public List<Track> getTrackList() {
            return trackList;
        }

        public void setTrackList(List<Track> trackList) {
            this.trackList = trackList;
        }

        public String getCoverText() {
            return coverText;
        }

        public void setCoverText(String coverText) {
            this.coverText = coverText;
        }


    }

    /**
     * Runs before onCreateView, so the database helper and the page layout exist before the
     * buttons and adapter are built. It decides which slot each page type takes, then builds
     * pageInfo and recommendationLists from those slots.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper comes from OrmLite's OpenHelperManager and must be paired with the
        // releaseHelper call in onDestroy. All cover-art queries go through it.
        if (mDatabaseHelper == null) {
            mDatabaseHelper = OpenHelperManager.getHelper(mActivityReference.get(), DatabaseHelper.class);
        }

        // Sized with the field's starting value of 4, before the stored count is read. With a
        // stored count of 3, the loop that follows sets lastProcess[3] to true, so the completion
        // checks do not wait for a slot that has no page.
        lastProcess = new boolean[pageCount];
        for (int i = 0; i < lastProcess.length; i++) {
            lastProcess[i] = false;
        }

        pageInfo = new ArrayList<PageInfo>();
        pageCount = mPreferences.getInt("page_count", 4);
        for (int i = pageCount; i < lastProcess.length; i++) {
            lastProcess[i] = true;
        }

        // Reads the stored type of each slot. Any slot with a value other than -1 means the order
        // was saved before. On a fresh install every slot reads -1 and the run counts as the
        // first.
        int[] type = new int[pageCount];
        boolean isFirstRun = true;
        for (int i = 0; i < pageCount; i++) {
            pageInfo.add(null);
            type[i] = mPreferences.getInt("page_"+i, -1);
            if(type[i] != -1) {
                isFirstRun = false;
            }
        }

        // On a rescan or a first run the slots are shuffled. With four pages each type is placed
        // after the ones before it and avoids their slots. For example, if the first three draws
        // give 2, 0 and 3, the last call keeps drawing until it gets 1. The remaining fields are
        // still -1 at each call, so they exclude nothing.
        if (MediaActivity.isNeedGnRescan() || isFirstRun) {
            if (pageCount == 4) {
                pageYouMayLike = randomPageNum(pageRandomTempo, pagePlaylistForYou, pageMoreLikeThis);
                pageRandomTempo = randomPageNum(pageYouMayLike, pagePlaylistForYou, pageMoreLikeThis);
                pagePlaylistForYou = randomPageNum(pageYouMayLike, pageRandomTempo, pageMoreLikeThis);
                pageMoreLikeThis = randomPageNum(pageYouMayLike, pageRandomTempo, pagePlaylistForYou);
            } else {
                // With fewer than four pages, only the types listed in preferences get a slot,
                // each drawn so it avoids the slots already taken by the other three fields. Types
                // not stored keep -1 and get no page.
                for (int i = 0; i < type.length; i++) {
                    switch (type[i]) {
                        case 50:
                            pagePlaylistForYou = randomPageNum(pageYouMayLike, pageRandomTempo, pageMoreLikeThis);
                            break;
                        case 51:
                            pageYouMayLike = randomPageNum(pageRandomTempo, pagePlaylistForYou, pageMoreLikeThis);
                            break;
                        case 52:
                            pageRandomTempo = randomPageNum(pageYouMayLike, pagePlaylistForYou, pageMoreLikeThis);
                            break;
                        case 53:
                            pageMoreLikeThis = randomPageNum(pageYouMayLike, pageRandomTempo, pagePlaylistForYou);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            // No rescan and a saved order exists: each stored type goes back to the exact slot it
            // was saved in. Values outside 50 to 53 are skipped.
            for (int i = 0; i < type.length; i++) {
                switch (type[i]) {
                    case 50:
                        pagePlaylistForYou = i;
                        break;
                    case 51:
                        pageYouMayLike = i;
                        break;
                    case 52:
                        pageRandomTempo = i;
                        break;
                    case 53:
                        pageMoreLikeThis = i;
                        break;
                    default:
                        break;
                }
            }
        }

        // Only slots that got a type receive a PageInfo; any other slot keeps the null added
        // above.
        if (pageYouMayLike != -1) {
            pageInfo.set(pageYouMayLike, new PageInfo(51, getResources().getString(R.string.music_cover_genre), null));
        }
        if (pageRandomTempo != -1) {
            pageInfo.set(pageRandomTempo, new PageInfo(52, getResources().getString(R.string.music_cover_tempo), null));
        }
        if (pagePlaylistForYou != -1) {
            pageInfo.set(pagePlaylistForYou, new PageInfo(50, getResources().getString(R.string.music_cover_mood), null));
        }
        if (pageMoreLikeThis != -1) {
            pageInfo.set(pageMoreLikeThis, new PageInfo(53, getResources().getString(R.string.music_cover_morelikethis), null));
        }

        // Copies references, not contents: each entry is the page's own list, so the clear and
        // addAll calls in updateMusicCurationPlayList fill both views at once.
        recommendationLists.clear();
        for (PageInfo info : pageInfo) {
            recommendationLists.add(info.getTrackList());
        }
    }

    /**
     * Removes the global layout listener added by fitInRemainSpace, so it no longer fires after
     * the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeOnGlobalLayoutListener();
    }

    @Override
    public void onDestroy() {
        // Releases the OrmLite helper taken in onCreate and nulls the field, so a later onCreate
        // takes it again.
        if (mDatabaseHelper != null) {
            OpenHelperManager.releaseHelper();
            mDatabaseHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Android 4.1 and later use removeOnGlobalLayoutListener; older versions use
     * removeGlobalOnLayoutListener. Both remove the same listener, and mView must already be set.
     */
    private void removeOnGlobalLayoutListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(mLayoutListener);
        } else {
            mView.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(mLayoutListener);
        }
    }

    /**
     * Builds the view, wires the buttons, sizes the menu grid from the screen width, and defers
     * the pager height to the first layout pass. The tutorial preference is read here, and
     * mUseCreateViewCoachMark is set so that onStart leaves the coach mark to that layout pass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_music_cover, container, false);

        mDefaultMusicCover = (LinearLayout) mView.findViewById(R.id.no_speaker_layout);
        mDefaultMusicCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPageForUseMusicCuration();
            }
        });
        mCampaignText = (TextView) mView.findViewById(R.id.campaign_text);
        mGracenoteLogoText = (TextView) mView.findViewById(R.id.gracenote_loading_logo);
        // Hidden until onResume, collectingMusic or setLoadingMusicCoverView shows it while
        // results are being gathered.
        mGracenoteLogoText.setVisibility(View.INVISIBLE);

        mViewPager = (ViewPager) mView.findViewById(R.id.pager);
        mViewPager.setId(R.id.pager);

        // The adapter gets the recommendationLists object itself, so pages added or removed by the
        // handler appear after notifyDataSetChanged without building a new adapter.
        mAdapter = new CreativeImageViewAdapter(mActivityReference.get(), recommendationLists);
        mViewPager.setAdapter(mAdapter);

        mPageIndicator = (CirclePageIndicator) mView
                .findViewById(R.id.indicator);
        mPageIndicator.setViewPager(mViewPager);

        // One Intent is shared by the four playlist buttons. Each click writes its own
        // "key_tab_position" value (favorites 0, user playlist 1, most played 2, timeline 3)
        // before launching, so the last write always wins. All four launch through MediaActivity
        // with request code 4.
        final Intent intent = new Intent(mActivityReference.get(),
                PlaylistsTabHostActivity.class);

        mFavoritesButton = (CreativeImageButton) mView
                .findViewById(R.id.favorites);
        // Loads the art as soon as the button is found, using the database helper from onCreate.
        // onStart and the broadcast receiver call the same method again later.
        updateFavoritesCoverArt();
        mFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("key_tab_position", 0);
                ((MediaActivity) mActivityReference.get()).startActivityForResult(intent,
                        4);
            }
        });
        mMostPlayedButton = (CreativeImageButton) mView
                .findViewById(R.id.most_played);
        updateMostPlayedCoverArt();
        mMostPlayedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("key_tab_position", 2);
                ((MediaActivity) mActivityReference.get()).startActivityForResult(intent,
                        4);
            }
        });
        mUserPlaylistButton = (CreativeImageButton) mView
                .findViewById(R.id.user_playlist);
        updateUserPlaylistCoverArt();
        mUserPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("key_tab_position", 1);
                ((MediaActivity) mActivityReference.get()).startActivityForResult(intent,
                        4);
            }
        });
        mTimeLineButton = (CreativeImageButton) mView.findViewById(R.id.timeline);
        updateTimelineCoverArt();
        mTimeLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("key_tab_position", 3);
                ((MediaActivity) mActivityReference.get()).startActivityForResult(intent,
                        4);
            }
        });

        // mood play
        moodStationButton = (CreativeImageButton) mView.findViewById(R.id.mood_station);
        // The mood station button always shows the same bundled background, cropped to fill the
        // button.
        Picasso.with(mActivityReference.get()).load(R.drawable.mood_bg)
                .fit()
                .centerCrop()
                .into(moodStationButton.getImageView());
        moodStationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 13 is handled in onActivityResult, which takes the curation manager
                // and handler from the activity again on return.
                Intent moodStationIntent = new Intent(mActivityReference.get(),
                        MoodStationActivity.class);
                ((MediaActivity) mActivityReference.get()).startActivityForResult(
                        moodStationIntent, 13);
            }
        });

        // Each square item is (0.9 of screen width - 2 margins) / 3. For a 1080 px screen and a 12
        // px margin that is (972 - 24) / 3 = 316. The mood station spans two items plus one
        // margin, 644 px. Each row is 3 × 316 + 24 = 972 wide and 316 + 12 = 328 high. The root is
        // 656 px plus twice the side padding.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;

        float mTempPadding = mActivityReference.get().getResources()
                .getDimension(R.dimen.music_cover_menu_item_margin);
        mMenuPadding = mActivityReference.get().getResources()
                .getDimension(R.dimen.music_cover_menu_padding_side);

        int itemWidth = (int) ((mScreenWidth * 0.9 - (mTempPadding * 2)) / 3);

        int itemHeight = itemWidth;
        mMenuFirstRow = mView.findViewById(R.id.music_cover_menu_1st_row);
        mMenuSecondRow = mView.findViewById(R.id.music_cover_menu_2nd_row);
        View menuRoot = mView.findViewById(R.id.music_cover_menu_layout);

        resizeView(mFavoritesButton, itemWidth, itemHeight);
        resizeView(moodStationButton, itemWidth * 2 + (int) mTempPadding, itemHeight);
        resizeView(mTimeLineButton, itemWidth, itemHeight);
        resizeView(mMostPlayedButton, itemWidth, itemHeight);
        resizeView(mUserPlaylistButton, itemWidth, itemHeight);
        resizeView(mMenuFirstRow, (int) (itemWidth * 3 + mTempPadding * 2), (int) (itemHeight + mTempPadding));
        resizeView(mMenuSecondRow, (int) (itemWidth * 3 + mTempPadding * 2), (int) (itemHeight + mTempPadding));
        resizeView(menuRoot, (int) (itemWidth * 3 + mTempPadding * 2), (int) ((itemHeight + mTempPadding) * 2 + mMenuPadding * 2));

        // The pager's height cannot be known until the view is measured, so a layout listener
        // gives it whatever height the two menu rows leave.
        fitInRemainSpace(mView);

        // From here until the first layout pass, onStart skips the coach mark, and the layout
        // listener builds it once views have sizes.
        mCoachMarkEnabled = mPreferences.getBoolean("tutorial_home_on_off", true);
        mUseCreateViewCoachMark = true;
        return mView;
    }

    /**
     * Builds the overlay, its five description views and the three step callbacks. A tap calls
     * invalidateCoachView after advancing the step and before disabling the tutorial. Past the
     * last step, that call tears the overlay down; if the flag were cleared first,
     * invalidateCoachView would return without removing it.
     */
    private void initCoachMarkView() {
        // Setting coach view behavior by following next target
        mCoachMarkView = new CoachMarkView.Builder(mActivityReference.get()).build();
        mCoachMarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentCoachMarkPage++;
                invalidateCoachView();
                if (mCurrentCoachMarkPage >= mLayoutCoachMarkViewCallbacks.size()) {
                    mCurrentCoachMarkPage = 0;
                    mPreferences.edit().putBoolean("tutorial_home_on_off", false).apply();
                    mCoachMarkEnabled = false;
                }
            }
        });

        // Opening or closing the action bar menu can move the items the first step points at, so
        // the current step is laid out again.
        mMenuVisibilityListener = new ActionBar.OnMenuVisibilityListener() {
            @Override
            public void onMenuVisibilityChanged(boolean b) {
                invalidateCoachView();
            }
        };
        getActionBar().addOnMenuVisibilityListener(mMenuVisibilityListener);

        // Adding coach mark layout
        final View menuDescView = mActivityReference.get()
                .getLayoutInflater().inflate(R.layout.coach_mark_menu, null);
        mCoachMarkView.addCoachView(menuDescView);
        final View searchCoachView = mActivityReference.get()
                .getLayoutInflater().inflate(R.layout.coach_mark_search, null);
        mCoachMarkView.addCoachView(searchCoachView);
        final View recommendCoachView = mActivityReference.get().getLayoutInflater().inflate(R.layout.coach_mark_recommend, null);
        mCoachMarkView.addCoachView(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, recommendCoachView);
        final View listCoachView = mActivityReference.get()
                .getLayoutInflater().inflate(R.layout.coach_mark_playlist, null);
        mCoachMarkView.addCoachView(listCoachView);

        final View moodCoachView = mActivityReference.get()
                .getLayoutInflater().inflate(R.layout.coach_mark_moodstation, null);
        mCoachMarkView.addCoachView(moodCoachView);

        // Reposition by view size and add CoachItem to mCoachMarkView;
        mLayoutCoachMarkViewCallbacks = new ArrayList<>();

        // Step one circles the search menu item and the toolbar's home corner, and places the
        // search and menu descriptions under those circles. A description is hidden when its
        // target cannot be found.
        mLayoutCoachMarkViewCallbacks.add(new ILayoutCoachMarkView() {
            @Override
            @TargetApi(11)
            public void layoutCoachMarkView() {
                mCoachMarkView.clearCoachViews();
                List<CoachItem> targets = new ArrayList<>();

                // The circle radius is half the action bar height, so a circle centred on a
                // toolbar item fills the bar's height.
                final float circleRadius = getActionBar().getHeight() / 2;
                View searchMenuView = ((MediaActivity) mActivityReference.get()).findViewById(R.id.media_search_menu_item);
                if (searchMenuView != null) {
                    CircleItem endPoint = new CircleItem(searchMenuView, circleRadius);
                    targets.add(endPoint);
                    // Moves the search description left so that its arrow sits under the circle
                    // centre. x = centre - narrow description width + half the arrow width; for a
                    // centre at 1000, a 300 px width and a 40 px arrow that gives 720. y is the
                    // bottom of the circle.
                    mCoachMarkView.setPosition(searchCoachView,
                            (endPoint.getRight() + endPoint.getLeft()) / 2
                                    - getResources().getDimensionPixelOffset(R.dimen.coach_mark_desc_width_narrow)
                                    + getResources().getDimensionPixelSize(R.dimen.coach_mark_arrow_01_width) / 2, endPoint.getBottom());
                    searchCoachView.setVisibility(View.VISIBLE);
                } else {
                    searchCoachView.setVisibility(View.INVISIBLE);
                }

                Activity activity = getActivity();
                if (activity instanceof MediaActivity) {
                    MediaActivity mediaActivity = (MediaActivity) activity;
                    Toolbar toolbar = mediaActivity.getToolbar();
                    if (toolbar != null) {
                        int[] l = new int[2];
                        toolbar.getLocationInWindow(l);

                        // The circle is centred one radius in from the toolbar's window position.
                        // For a toolbar at (0, 72) with a 56 px radius, the centre is (56, 128).
                        // The menu description's arrow is then centred under it.
                        CircleItem homeCircleItem =
                                new CircleItem(activity, (int) (l[0] + circleRadius), (int) (l[1] + circleRadius), circleRadius);
                        targets.add(homeCircleItem);
                        mCoachMarkView.setPosition(menuDescView, (homeCircleItem.getRight() + homeCircleItem.getLeft()) / 2
                                - getResources().getDimensionPixelSize(R.dimen.coach_mark_arrow_01_width) / 2, homeCircleItem.getBottom());
                        menuDescView.setVisibility(View.VISIBLE);
                    } else {
                        menuDescView.setVisibility(View.INVISIBLE);
                    }
                }

                mCoachMarkView.setTargets(targets);
            }

        });

        // Step two highlights whichever of the placeholder and the pager is visible and puts the
        // recommend description under it. If neither is visible there is no target and the
        // description keeps its previous visibility.
        mLayoutCoachMarkViewCallbacks.add(new ILayoutCoachMarkView() {
            @Override
            public void layoutCoachMarkView() {
                mCoachMarkView.clearCoachViews();
                List<CoachItem> targets = new ArrayList<>();

                if (mDefaultMusicCover.getVisibility() == View.VISIBLE) {
                    targets.add(new ViewHighlightItem(mDefaultMusicCover));
                    int[] l = new int[2];
                    mDefaultMusicCover.getLocationInWindow(l);
                    mCoachMarkView.setPosition(recommendCoachView, mDefaultMusicCover.getLeft(), mDefaultMusicCover.getHeight() + l[1]);
                    recommendCoachView.setVisibility(View.VISIBLE);
                } else if (mViewPager.getVisibility() == View.VISIBLE) {
                    targets.add(new ViewHighlightItem(mViewPager));
                    int[] l = new int[2];
                    mViewPager.getLocationInWindow(l);
                    mCoachMarkView.setPosition(recommendCoachView, mViewPager.getLeft(), mViewPager.getBottom() + l[1]);
                    recommendCoachView.setVisibility(View.VISIBLE);
                }

                mCoachMarkView.setTargets(targets);
            }
        });

        // Step three outlines the four playlist buttons with one polygon and also highlights the
        // mood station button, with a description placed above each target.
        mLayoutCoachMarkViewCallbacks.add(new ILayoutCoachMarkView() {
            @Override
            public void layoutCoachMarkView() {
                mCoachMarkView.clearCoachViews();
                List<CoachItem> targets = new ArrayList<>();

                View[] views = new View[]{mFavoritesButton, mUserPlaylistButton, mTimeLineButton, mMostPlayedButton};
                int[] favoritesPos = new int[2];
                mFavoritesButton.getLocationInWindow(favoritesPos);
                int[] playlistPos = new int[2];
                mUserPlaylistButton.getLocationInWindow(playlistPos);
                int[] timelinePos = new int[2];
                mTimeLineButton.getLocationInWindow(timelinePos);
                int[] moodPos = new int[2];
                moodStationButton.getLocationInWindow(moodPos);

                // Points in order: favorites top-left, favorites top-right, timeline top-right,
                // user playlist top-right, user playlist bottom-right, timeline bottom-left, then
                // favorites top-left again to close the shape. All corners come from window
                // positions read just above.
                PolygonItem polygonTargets = new PolygonItem(views);
                polygonTargets.addPoint(favoritesPos[0], favoritesPos[1]);
                polygonTargets.addPoint(favoritesPos[0] + mFavoritesButton.getWidth(),
                        favoritesPos[1]);
                polygonTargets.addPoint(timelinePos[0] + mTimeLineButton.getWidth(),
                        timelinePos[1]);
                polygonTargets.addPoint(playlistPos[0] + mUserPlaylistButton.getWidth(),
                        playlistPos[1]);
                polygonTargets.addPoint(playlistPos[0] + mUserPlaylistButton.getWidth(),
                        playlistPos[1] + mUserPlaylistButton.getHeight());
                polygonTargets.addPoint(timelinePos[0],
                        timelinePos[1] + mTimeLineButton.getHeight());
                polygonTargets.addPoint(favoritesPos[0], favoritesPos[1]);
                targets.add(polygonTargets);

                // Places the playlist description above the polygon, flush with the left edge,
                // using the polygon's top minus the description's measured height.
                int listCoachViewY = polygonTargets.getTop() - listCoachView.getHeight();
                mCoachMarkView.setPosition(listCoachView, 0, listCoachViewY);
                listCoachView.setVisibility(View.VISIBLE);


                ViewHighlightItem moodViewTargets = new ViewHighlightItem(moodStationButton);
                targets.add(moodViewTargets);
                // Lines up the mood description's right edge with the mood button's right edge,
                // just above the button.
                mCoachMarkView.setPosition(moodCoachView, moodViewTargets.getRight() - moodCoachView.getWidth(), moodViewTargets.getTop() - moodCoachView.getHeight());
                moodCoachView.setVisibility(View.VISIBLE);

                mCoachMarkView.setTargets(targets);
            }
        });

    }

    /**
     * Update, Assign CoachView and next CoachTarget view as invalidate view,
     * allows disappear highlight with CoachView and changing target to next view
     * , after CoachView cancel by click event
     */
    private void invalidateCoachView() {
        // Runs the callback for the current step while one remains. Once the index passes the last
        // step, the overlay is hidden, its views are detached and the field is nulled, so a later
        // onStart or layout pass builds a new one. Nothing happens while the tutorial is disabled.
        if (mCoachMarkEnabled) {
            if (mLayoutCoachMarkViewCallbacks.size() > mCurrentCoachMarkPage) {
                final ILayoutCoachMarkView layoutCallback = mLayoutCoachMarkViewCallbacks.get(mCurrentCoachMarkPage);
                layoutCallback.layoutCoachMarkView();
            } else if (mCoachMarkView != null) {
                mCoachMarkView.setVisibility(View.GONE);

                if (mActivityReference != null && mActivityReference.get() != null) {
                    mCoachMarkView.removeAllCoachViews(mActivityReference.get(), mCoachMarkView);
                }
                mCoachMarkView.removeAllViews();
                mCoachMarkView = null;
            }
        }
    }

    /**
     * The listener runs on every layout pass. It builds the coach mark the first time the tutorial
     * is enabled and then fits the placeholder and the pager into the height the menu leaves. The
     * step is laid out again only when a size actually changed, so repeated passes with the same
     * size do no work.
     */
    private void fitInRemainSpace(final View view) {
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mUseCreateViewCoachMark = false;
                if (mCoachMarkEnabled && mCoachMarkView == null) {
                    initCoachMarkView();
                }
                // The activity may already be gone.
                if (mActivityReference == null || mActivityReference.get() == null) {
                    return;
                }

                if (mMenuFirstRow == null || mMenuSecondRow == null) {
                    Log.e("MusicCoverFragment", "Something wrong!! There is missed view component. Check indicator, music_cover_menu_1st_row, music_cover_menu_2nd_row views");
                } else {
                    ActionBar ac = getActionBar();
                    if (ac != null) {
                        // The remaining height is the root height minus both rows and twice the
                        // side padding, with the padding cast to int before doubling. For a 1700
                        // px root, 328 px rows and 16.5 px padding: 1700 - (656 + 32) = 1012.
                        final int spaceHeightStandard = view.getHeight() - (mMenuFirstRow.getHeight() + mMenuSecondRow.getHeight() + (int)mMenuPadding * 2);
                        // The || stops at the first resize that reports a change, so when the
                        // placeholder changes, the pager is left for the next pass. That next pass
                        // is triggered by the new layout params.
                        if (resizeView(mDefaultMusicCover, mScreenWidth, spaceHeightStandard) ||
                                resizeView(mViewPager, mScreenWidth, spaceHeightStandard)) {
                            invalidateCoachView();
                        }
                    }
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Refreshes all four menu arts in case the database changed while stopped, then listens for
     * change broadcasts until onStop. When the view already existed, it also rebuilds the coach
     * mark that onStop tore down.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        updateFavoritesCoverArt();
        updateUserPlaylistCoverArt();
        updateMostPlayedCoverArt();
        updateTimelineCoverArt();

        final IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_favorites");
        filter.addAction("action_update_user_playlists");
        filter.addAction("action_update_most_played");
        filter.addAction("action_update_timeline");
        LocalBroadcastManager.getInstance(mActivityReference.get()).registerReceiver(mDatabaseUpdateReceiver, filter);

        mCoachMarkEnabled = mPreferences.getBoolean("tutorial_home_on_off", true);
        // Skipped right after onCreateView, because the views have not been measured and the
        // layout listener handles the coach mark then.
        if(!mUseCreateViewCoachMark)
        {
            if(mCoachMarkEnabled == true && mCoachMarkView == null)
            {
                initCoachMarkView();
            }
            invalidateCoachView();
        }
    }

    /**
     * Undoes onStart in reverse. It unregisters the receiver, removes the menu visibility listener
     * and detaches the overlay. mCoachMarkView is left null so that the next onStart builds it
     * again.
     */
    @Override
    public void onStop()
    {
        LocalBroadcastManager.getInstance(mActivityReference.get()).unregisterReceiver(mDatabaseUpdateReceiver);
        if (mMenuVisibilityListener != null && getActionBar() != null) {
            getActionBar().removeOnMenuVisibilityListener(mMenuVisibilityListener);
            mMenuVisibilityListener = null;
        }
        if(mCoachMarkView != null){
            mCoachMarkView.setVisibility(View.GONE);
            if(mActivityReference != null  && mActivityReference.get() != null ) {
                mCoachMarkView.removeAllCoachViews(mActivityReference.get(), mCoachMarkView);
            }
            mCoachMarkView.removeAllViews();
            mCoachMarkView  = null;
        }
        super.onStop();
    }

    /**
     * Takes the curation messages again, then picks the screen state from three facts: whether the
     * first search has finished, whether at least 20 tracks are registered, and whether a reload
     * is pending. When the manager is not in use, the mood station is disabled and the placeholder
     * shows its not-in-use text.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (mActivityReference != null && mActivityReference.get() != null) {
            if (mActivityReference.get().getMusicCurationManager() != null) {
                if (!mMusicCurationManager.isNotUse()) {
                    // Routes the manager's messages to this fragment's handler and wakes it from
                    // the sleep mode that onDetach turned on.
                    mMusicCurationManager.setCurrentHandler(mHandler);
                    mMusicCurationManager.setMessageSleepMode(false);
                    setForceProgressBarVisibility(true);
                    moodStationButton.setEnabled(true);
                    BTLogcat
                            .getInstance()
                            .Log(0,
                                    "MusicCoverFragment, onResume(), isCompleteFirstSearching : "
                                            + mMusicCurationManager.isCompleteFirstSearching());
                    BTLogcat
                            .getInstance()
                            .Log(0,
                                    "MusicCoverFragment, onResume(), isNeedReloadMusicCover : "
                                            + MediaActivity.isNeedReloadMusicCover());
                    // First search done and a reload pending: setMusicCoverView changes nothing
                    // here, because collectingMusic acts only before the first search completes.
                    // The lists are built again and results return through the handler. Without a
                    // pending reload, the progress bar goes off unless a search is still running.
                    if (mMusicCurationManager.isCompleteFirstSearching()) {
                        if(MediaActivity.isNeedReloadMusicCover()){
                            mGracenoteLogoText.setVisibility(View.VISIBLE);
                            setMusicCoverView();
                            generateMusicCurationPlayList();
                        } else{
                            if(!mMusicCurationManager.isSearching()){
                                setForceProgressBarVisibility(false);
                            }
                        }
                    } else {
                        // Search not finished but at least 20 tracks registered: a failed search
                        // is reset when the network is up, and posting 201 to this handler builds
                        // the lists on a later message instead of inside onResume.
                        if (mMusicCurationManager.getMusicIdDBRegisterFullCount() >= 20) {
                            if(MediaActivity.isNeedReloadMusicCover()){
                                mGracenoteLogoText.setVisibility(View.VISIBLE);
                                if(isNetworkEnable()) {
                                    if(mMusicCurationManager.isSearchFail()) {
                                        mMusicCurationManager.setSearchFail(false);
                                    }
                                }
                                setMusicCoverView();
                                final Message subComplete = mHandler.obtainMessage(201);
                                mHandler.sendMessage(subComplete);
                            } else{
                                if(!mMusicCurationManager.isSearching()){
                                    setForceProgressBarVisibility(false);
                                }
                            }
                        } else {

                            // Fewer than 20 tracks registered: only the placeholder is redrawn. A
                            // stale search-failed flag is cleared first when the network is up, so
                            // the collecting text replaces the error text.
                            if(isNetworkEnable()) {
                                if(mMusicCurationManager.isSearchFail()) {
                                    mMusicCurationManager.setSearchFail(false);
                                }
                            }
                            setMusicCoverView();
                        }
                    }
                } else {
                    setForceProgressBarVisibility(false);
                    moodStationButton.setEnabled(false);
                    mGracenoteLogoText.setVisibility(View.INVISIBLE);
                    setMusicCoverView();
                }
            }
        }

    }

    /**
     * Single entry point for redrawing the placeholder, used by the handler and onResume.
     */
    private void setMusicCoverView()
    {
        collectingMusic();
    }

    /**
     * Shows the pager and its indicator in place of the placeholder. Callers first check that
     * every slot has reported.
     */
    private void hideCampaign()
    {
        mDefaultMusicCover.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        mPageIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only before the first search finishes; afterwards it leaves the views alone. The
     * placeholder shows one of three texts: not in use, build error with a reconnect hint, or
     * collecting. Only the collecting state turns the progress bar and the logo on. Without a
     * manager, the not-in-use text is shown.
     */
    private void collectingMusic()
    {
        if(mMusicCurationManager != null) 
        {
            if (!mMusicCurationManager.isCompleteFirstSearching()) {
                mDefaultMusicCover.setVisibility(View.VISIBLE);
                mDefaultMusicCover.setClickable(false);
                mViewPager.setVisibility(View.GONE);
                mPageIndicator.setVisibility(View.INVISIBLE);
                if(mMusicCurationManager.isNotUse()){
                    setForceProgressBarVisibility(false);
                    mCampaignText.setText(R.string.gn_not_use);
                    mGracenoteLogoText.setVisibility(View.INVISIBLE);
                } else if(mMusicCurationManager.isSearchFail()){
                    setForceProgressBarVisibility(false);
                    mCampaignText.setText(getString(R.string.gn_db_building_error) + "\n"
                            + getString(R.string.network_reconnect));
                    mGracenoteLogoText.setVisibility(View.INVISIBLE);
                } else{
                    setForceProgressBarVisibility(true);
                    mCampaignText.setText(R.string.music_cover_collecting_music);
                    mGracenoteLogoText.setVisibility(View.VISIBLE);
                }
            }

        } else {
            mDefaultMusicCover.setVisibility(View.VISIBLE);
            mDefaultMusicCover.setClickable(false);
            mViewPager.setVisibility(View.GONE);
            mPageIndicator.setVisibility(View.INVISIBLE);
            mGracenoteLogoText.setVisibility(View.INVISIBLE);
            setForceProgressBarVisibility(false);
            mCampaignText.setText(R.string.gn_not_use);
        }
    }

    /**
     * Shown when the search finished with no page left. The text says whether the device has no
     * tracks at all (isZeroTrack) or only no matching results. With no manager, the text is left
     * unchanged.
     */
    private void resultZeroCover()
    {
        mGracenoteLogoText.setVisibility(View.INVISIBLE);
        mDefaultMusicCover.setVisibility(View.VISIBLE);
        mDefaultMusicCover.setClickable(false);
        mViewPager.setVisibility(View.GONE);
        mPageIndicator.setVisibility(View.INVISIBLE);
        setForceProgressBarVisibility(false);
        if(mMusicCurationManager != null){
            if(mMusicCurationManager.isZeroTrack()){
                mCampaignText.setText(getString(R.string.no_song_text));
            }else{
                mCampaignText.setText(getString(R.string.music_cover_no_result));
            }
        }
    }

    private void moveToPageForUseMusicCuration()
    {
    }

    /**
     * Returns true only when the size actually changed, which lets the layout listener stop
     * re-laying out the coach mark and avoids extra layout requests. The view must already have
     * layout params, as views inflated into a parent layout do.
     */
    private boolean resizeView(final View view, final int width, final int height)
    {
        final ViewGroup.LayoutParams params = view.getLayoutParams();

        if ( params.height == height && params.width == width ) return false;

        params.height = height;
        params.width = width;

        view.setLayoutParams(params);
        return true;
    }

    /**
     * Reports section 101 to the host, which must be a MediaActivity or the cast throws.
     */
    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        ((MediaActivity) activity).onSectionAttached(101);
    }

    /**
     * Gives the manager this handler as its last one and puts it into sleep mode; onResume wakes
     * it again and makes this handler current.
     */
    @Override
    public void onDetach()
    {
        if ( mMusicCurationManager != null )
        {
            mMusicCurationManager.setLastHandler(mHandler);
            mMusicCurationManager.setMessageSleepMode(true);
        }
        super.onDetach();
    }

    /**
     * Sends four requests in this order: tempo, mood, genre and more-like-this, each with 0 as its
     * first argument. Results come back one by one as message 202 carrying their type.
     */
    private void setMusicCurationList()
    {
        mMusicCurationManager.generateRecommendTempoPlayList(0, TempoLevel1.values());
        mMoodIndex = mPreferences.getInt("selected_mood", -1);
        mMusicCurationManager.generateRecommendMoodPlayList(0, mMoodIndex);
        // Reads the saved genre names from keys "media_preferences_genre-0",
        // "media_preferences_genre-1" and so on, up to the stored size. A size of 2 reads two
        // keys. When the size key is missing, the array stays null and null is passed.
        int genreLength = 0;
        String[] genreSaveArray = null;
        if((genreLength = mPreferences.getInt("media_preferences_genre_size", -1)) != -1)
        {
            genreSaveArray = new String[genreLength];
            for(int i = 0; i < genreLength; i++)
            {
                genreSaveArray[i] = mPreferences.getString(new StringBuilder().append("media_preferences_genre").append("-").append(i).toString(), "");
            }
        }

        mMusicCurationManager.generateRecommendGenrePlayList(0, genreSaveArray);

        // The more-like-this seed is null before the first search finishes with fewer than 20
        // tracks registered. Otherwise it is favorites, most played and user playlist tracks
        // joined, or null if all three are empty. The seed comes from the static lists, so it
        // reflects the last cover-art refresh, not a new query.
        if(!mMusicCurationManager.isCompleteFirstSearching())
        {
            if(mMusicCurationManager.getMusicIdDBRegisterFullCount() < 20)
            {
                mMusicCurationManager.generateRecommendMoreLikeThisPlayList(0, null);
            } 
            else
            {
                final List<Track> playListRecommend = new ArrayList<Track>();
                playListRecommend.addAll(trackListFavorite);
                playListRecommend.addAll(trackListMostPlayed);
                playListRecommend.addAll(trackListUserPlayList);
                if(playListRecommend.size() > 0){
                    mMusicCurationManager.generateRecommendMoreLikeThisPlayList(0, playListRecommend);
                }
                else{
                    mMusicCurationManager.generateRecommendMoreLikeThisPlayList(0, null);
                }
            }
        } 
        else
        {
            final List<Track> playListRecommend = new ArrayList<Track>();
            playListRecommend.addAll(trackListFavorite);
            playListRecommend.addAll(trackListMostPlayed);
            playListRecommend.addAll(trackListUserPlayList);
            if(playListRecommend.size() > 0){
                mMusicCurationManager.generateRecommendMoreLikeThisPlayList(0, playListRecommend);
            }
            else{
                mMusicCurationManager.generateRecommendMoreLikeThisPlayList(0, null);
            }
        }
    }

    /**
     * Called from messages 201 and 203, from onResume and from onActivityResult; always rebuilds
     * all four requests.
     */
    protected void generateMusicCurationPlayList()
    {
        setMusicCurationList();
    }

    /**
     * Copies one type's results into its page. In reload mode a missing page is appended when
     * fewer than four exist. The page order is saved to preferences and the slot is marked done.
     * Outside reload mode only existing pages get new contents. An empty result schedules removal
     * through message 205.
     */
    protected void updateMusicCurationPlayList(final int type)
    {
        int index = -1;
        boolean isDup = false;
    
        // Reads the results before checking attachment; the page lookup matches on type, so each
        // type has at most one page.
        final List<Track> result = mMusicCurationManager.getResultTrackList(type);
        for(int i = 0; i < pageInfo.size(); i++)
        {
            if(pageInfo.get(i).getPageType() == type)
            {
                index = i;
                isDup = true;
                break;
            }
        }

        // Does nothing once the fragment is detached, because getResources and the adapter need an
        // attached fragment.
        if (mActivityReference != null && mActivityReference.get() != null && isAdded()) {

            if(result.size() > 0) {
                if(MediaActivity.isNeedReloadMusicCover()){

                    // The new page is appended at the end, and pageInfo.size() must equal
                    // pageCount for that index to be correct. For example, with three pages and a
                    // type 52 result that has no page, the page becomes slot 3 and pageCount
                    // becomes 4. The shared list is added to recommendationLists before the
                    // adapter is notified.
                    if(pageCount < 4 && isDup == false){
                        switch(type){
                            case 50:
                                pageInfo.add(new PageInfo(50, getResources().getString(R.string.music_cover_mood), null));
                                break;
                            case 51:
                                pageInfo.add(new PageInfo(51, getResources().getString(R.string.music_cover_genre), null));
                                break;
                            case 52:
                                pageInfo.add(new PageInfo(52, getResources().getString(R.string.music_cover_tempo), null));
                                break;
                            case 53:
                                pageInfo.add(new PageInfo(53, getResources().getString(R.string.music_cover_morelikethis), null));
                                break;
                        }
                        index = pageCount;
                        pageCount++;
                        recommendationLists.add(pageInfo.get(index).getTrackList());
                        mAdapter.notifyDataSetChanged();
                    }

                    // Saves the count and every slot's type through separate synchronous commits.
                    // onCreate reads these keys back to restore the same order when no rescan is
                    // needed.
                    mPreferences.edit().putInt("page_count", pageCount).commit();
                    for(int i = 0; i < pageCount; i++){
                        mPreferences.edit().putInt(new StringBuilder().append("page").append("_").append(i).toString(), pageInfo.get(i).getPageType()).commit();
                    }
                    // Clears and refills the shared list rather than replacing it, so the
                    // adapter's reference stays valid. Only this reload path sets the slot's done
                    // flag.
                    if(index > -1) {
                        pageInfo.get(index).getTrackList().clear();
                        pageInfo.get(index).getTrackList().addAll(result);
                        lastProcess[index] = true;

                    }
                } else{
                    // Outside reload mode the contents change without a done flag or adapter
                    // notification. The pages show the new tracks the next time the pager
                    // instantiates them.
                    if(index > -1) {
                        pageInfo.get(index).getTrackList().clear();
                        pageInfo.get(index).getTrackList().addAll(result);
                    }
                }
            }
            else {
                // Removal is posted as message 205 instead of done inline, so it runs after the
                // current message. That message checks the page's own list before dropping it.
                final Message message = mHandler.obtainMessage(205);
                final Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Builds a URI with the android.resource scheme, the package name as authority and the numeric
     * resource id as path. Picasso and the cover creators can then treat bundled drawables like
     * any other image URI.
     */
    private static Uri resIdToUri(final Context context, final int resId)
    {
        return Uri.parse(new StringBuilder(ContentResolver.SCHEME_ANDROID_RESOURCE).append("://")
                .append(context.getPackageName()).append("/").append(resId)
                .toString());
    }

    /**
     * Returns exactly count strings, given a non-null track list and a non-empty default array.
     * Distinct, non-empty cover-art strings are taken in list order until count is reached, and
     * the remaining slots get default drawables. Tracks with no art or repeated art are skipped.
     */
    public static String[] retrieveRecommendationCoverArts(final Context context, final int count, final List<Track> trackList,
            final int[] defaultAlbumArt)
    {
        List<String> albumList = new ArrayList<String>();

        if(!trackList.isEmpty())
        {
            for(Track track : trackList)
            {
                String path = "";
                if(track.getCoverArt() != null){
                    path = track.getCoverArt().toString();
                }

                if(!path.isEmpty() && !albumList.contains(path))
                {
                    albumList.add(path);
                }

                if(albumList.size() >= count)
                {
                    break;
                }
            }
        } 
        else 
        {
            albumList = new ArrayList<String>();
        }

        // Fill the remaining slots with the default album arts in turn
        while(albumList.size() < count)
        {
            // The default index follows the current size, so defaults cycle across the unfilled
            // slots. With count 4, two real arts and three defaults, slot 2 gets default[2] and
            // slot 3 gets default[0].
            Uri defaultAlbumUri = resIdToUri(context, defaultAlbumArt[(albumList.size() % defaultAlbumArt.length)]);
            albumList.add(defaultAlbumUri.toString());
        }

        return albumList.toArray(new String[albumList.size()]);
    }

    /**
     * Takes the art of the top favorite by descending "order". A null value or one starting with
     * "content" is replaced by an album lookup through Track.retrieveCoverArt, and a failed lookup
     * ends as null, which shows the placeholder. It then reloads every favorite into the static
     * list used to seed more-like-this. On an SQLException the placeholder or the art found so far
     * is still loaded.
     */
    private void updateFavoritesCoverArt()
    {
        String coverArt = "";
        try
        {
            final QueryBuilder<FavoritesTrack, Long> builder = mDatabaseHelper.getFavoritesDao().queryBuilder();
            builder.orderBy("order", false);

            final FavoritesTrack track = builder.queryForFirst();
            if(track != null)
            {
                coverArt = track.getCoverArt();
                if(coverArt == null || coverArt.startsWith("content"))
                {
                    Uri coverArtUri = null;
                    if (mActivityReference != null && mActivityReference.get() != null) {
                        if (track.getAlbumId() >= 0) {
                            coverArtUri = Track.retrieveCoverArt(mActivityReference.get().getContentResolver(),
                                    track.getAlbumId());
                        }
                    }
                    if(coverArtUri != null)
                    {
                        coverArt = coverArtUri.toString();
                    } else {
                        coverArt = null;
                    }
                }
            }
            final List<FavoritesTrack> trackList = builder.query();
            trackListFavorite.clear();
            for(final FavoritesTrack t : trackList){
                trackListFavorite.add(t.toTrack());
            }
        } catch (final SQLException e)
        {
            e.printStackTrace();
        }
        loadCoverArt(coverArt, mFavoritesButton, R.drawable.cover_menu_image_01);
    }

    /**
     * Same steps as the favorites refresh, but the top row is the one with the highest play_count
     * and the static list filled is the most-played one.
     */
    private void updateMostPlayedCoverArt()
    {
        String coverArt = "";
        try
        {
            final QueryBuilder<MostPlayedTrack, Long> builder = mDatabaseHelper.getMostPlayedDao().queryBuilder();
            builder.orderBy("play_count", false);

            final MostPlayedTrack track = builder.queryForFirst();
            if(track != null)
            {
                coverArt = track.getCoverArt();
                if(coverArt == null || coverArt.startsWith("content"))
                {
                    Uri coverArtUri = null;
                    if (mActivityReference != null && mActivityReference.get() != null) {
                        if (track.getAlbumId() >= 0) {
                            coverArtUri = Track.retrieveCoverArt(mActivityReference.get().getContentResolver(),
                                    track.getAlbumId());
                        }
                    }
                    if(coverArtUri != null)
                    {
                        coverArt = coverArtUri.toString();
                    } else {
                        coverArt = null;
                    }
                }
            }
            final List<MostPlayedTrack> trackList = builder.query();
            trackListMostPlayed.clear();
            for(final MostPlayedTrack t : trackList){
                trackListMostPlayed.add(t.toTrack());
            }
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        loadCoverArt(coverArt, mMostPlayedButton, R.drawable.cover_menu_image_03);
    }

    /**
     * Uses the row with the latest play_time. Unlike the other refreshes, it fills no static list,
     * because the more-like-this seed does not use the timeline.
     */
    private void updateTimelineCoverArt()
    {
        String coverArt = "";
        try
        {
            final QueryBuilder<TimelineTrack, Long> builder = mDatabaseHelper.getTimelineDao().queryBuilder();
            builder.orderBy("play_time", false);

            final TimelineTrack track = builder.queryForFirst();
            if(track != null)
            {
                coverArt = track.getCoverArt();
                if(coverArt == null || coverArt.startsWith("content"))
                {
                    Uri coverArtUri = null;
                    if (mActivityReference != null && mActivityReference.get() != null) {
                        if (track.getAlbumId() >= 0) {
                            coverArtUri = Track.retrieveCoverArt(mActivityReference.get().getContentResolver(),
                                    track.getAlbumId());
                        }
                    }
                    if(coverArtUri != null)
                    {
                        coverArt = coverArtUri.toString();
                    } else {
                        coverArt = null;
                    }
                }
            }

        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        loadCoverArt(coverArt, mTimeLineButton, R.drawable.cover_menu_image_02);
    }

    /**
     * Takes the playlist with the highest "order" and shows the art of its first member by
     * ascending "order". The static list then gets every member of every playlist, playlist by
     * playlist. For example, playlist A with two members and playlist B with one give three
     * tracks. coverArt starts as null, so an empty database shows the placeholder.
     */
    private void updateUserPlaylistCoverArt() {
        String coverArt = null;

        try {
        	QueryBuilder<UserPlaylist, Long> userPlaylistBuilder = mDatabaseHelper.getUserPlaylistsDao().queryBuilder();
        	userPlaylistBuilder.orderBy("order",false);
        	UserPlaylist userPlaylist = userPlaylistBuilder.queryForFirst();
            if (userPlaylist != null) {
	            QueryBuilder<UserPlaylistMember, Long> userPlaylistMemberBuilder = mDatabaseHelper.getUserPlaylistMemberDao().queryBuilder();
	            userPlaylistMemberBuilder.where().eq("playlist_id", userPlaylist.getId());
	            userPlaylistMemberBuilder.orderBy("order", true);
	            UserPlaylistMember member = userPlaylistMemberBuilder.queryForFirst();
            
	            if(member != null) {
	            	
	            	coverArt = member.getCoverArt();
	            	if ((coverArt == null) || (coverArt.startsWith("content"))/*content or external resource*/) {
		            	Uri uri;
	                    if (mActivityReference != null && mActivityReference.get() != null
	                            && member.getAlbumId() >= 0) {
	                        uri = Track.retrieveCoverArt(mActivityReference.get().getContentResolver(), member.getAlbumId());
	                    } else {
	                    	uri = null;
	                    }
	
		            	if( uri != null) {
		            		coverArt = uri.toString();
		            	} else {
		            		coverArt = null;
		            	}
	
	            	}
	            }
            }
            
   			List<UserPlaylist> list = userPlaylistBuilder.query();
			trackListUserPlayList.clear();
   			for(UserPlaylist up : list) {
   				 QueryBuilder<UserPlaylistMember, Long> userPlaylistMemberBuilder = mDatabaseHelper.getUserPlaylistMemberDao().queryBuilder();
   		            userPlaylistMemberBuilder.where().eq("playlist_id", up.getId());
   		            userPlaylistMemberBuilder.orderBy("order", true);
   		         List<UserPlaylistMember> memberItem = userPlaylistMemberBuilder.query();
   		         for(UserPlaylistMember memberU : memberItem ){
   		        	 trackListUserPlayList.add(memberU.toTrack());
   		         }
   			}
        } catch (SQLException e) {
            e.printStackTrace();
        }

        loadCoverArt(coverArt, mUserPlaylistButton, R.drawable.cover_menu_image_04);
    }

    
    
    /**
     * Null or empty art shows the placeholder resource. Anything else is parsed as a URI and
     * loaded with the menu crop transform, and the placeholder doubles as the loading and error
     * image, so an unreadable URI still ends on the placeholder.
     */
    private void loadCoverArt(String coverArt, CreativeImageButton imageButton, int placeHolderResoureId) {
        if (coverArt == null || coverArt.isEmpty()) {
            Picasso.with(mActivityReference.get())
                    .load(placeHolderResoureId)
                    .fit()
                    .into(imageButton.getImageView());
        } else {
            Uri uri = Uri.parse(coverArt);

            if (uri == null || uri.toString().isEmpty()) {
                Picasso.with(mActivityReference.get())
                        .load(placeHolderResoureId)
                        .fit()
                        .into(imageButton.getImageView());
            } else {
                Picasso.with(mActivityReference.get())
                        .load(uri)
                        .transform(new MenuCoverArtCropTransform())
                        .placeholder(placeHolderResoureId)
                        .error(placeHolderResoureId)
                        .fit().into(imageButton.getImageView());
            }
            
        }
    }

    /**
     * Code 13 (mood station) and code 22 take the curation manager and the activity's handler
     * again and wake messages. For code 22 the lists are also built again once the first search
     * has finished. Nothing happens if the activity or its manager is gone, and codes 4 and 10
     * fall through to default.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
 		case 13:
		case 22:
			if(mActivityReference == null || mActivityReference.get() == null || mActivityReference.get().getMusicCurationManager() == null)
				break;
			
			mMusicCurationManager = mActivityReference.get().getMusicCurationManager();
			pHandler = mActivityReference.get().getGnHandler();
			mMusicCurationManager.setMessageSleepMode(false);
			
			if (requestCode == 22) {
				if(mMusicCurationManager.isCompleteFirstSearching())
					generateMusicCurationPlayList();
			}
			break;
		default:
			break;
		}
	}
    
    // Picks a random page index different from the three given ones
    private int randomPageNum( int val1, int val2, int val3)
    {
    	// Math.random() × 10 lies in [0, 10); taking it modulo pageCount and truncating gives a
    	// slot from 0 to pageCount - 1. A draw of 0.73 gives 7.3 % 4 = 3.3, so slot 3. The loop
    	// repeats until the slot differs from all three arguments, so at least one slot must be
    	// left free or it never ends.
    	int SUFFLE_RULE = (int)(Math.random() * 10 % pageCount);
    	
    	while(SUFFLE_RULE == val1 || SUFFLE_RULE == val2 || SUFFLE_RULE == val3 )
    	{
    		SUFFLE_RULE = (int)(Math.random() * 10 % pageCount);
    	}
    	return SUFFLE_RULE;
    }
   
    /**
     * Pages come from the shared recommendationLists. Each page view is tagged with its position
     * so that instantiateItem can reuse it, and the cover is built from pageInfo at the same
     * index.
     */
    private class CreativeImageViewAdapter extends PagerAdapter {

        /**
         * Applied to each recommend button only when its page view is first inflated, not when the
         * view is reused.
         */
        public static final int RELEASED_ALBUM_MASK = 0x00000000;
        public static final int PRESSED_BASE_MASK = 0x33000000;

        private final Context mContext;
        private final LayoutInflater mInflater;
        private final List<List<Track>> mPlaylists;

        public CreativeImageViewAdapter(Activity activity, List<List<Track>> playlists) {
            this.mContext = activity;
            this.mInflater = LayoutInflater.from(activity);
            this.mPlaylists = playlists;
        }

        @Override
        public int getCount() {
            return mPlaylists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged.
         * Pages are appended and removed, and positions shift, so no old view may be kept in a
         * slot.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * A view already in the container with this position's tag is removed and added again
         * rather than inflated twice. destroyItem clears the tag, so a destroyed view is never
         * found here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View recommendationView = container.findViewWithTag(position);

            if (recommendationView == null) {
                recommendationView = mInflater.inflate(R.layout.item_music_cover_recommend, container, false);
                recommendationView.setTag(position);

                PressHighlightImageButton pressHighlightImageButton = (PressHighlightImageButton) recommendationView.findViewById(R.id.recommend_button);
                pressHighlightImageButton.setPressedBaseMask(PRESSED_BASE_MASK);
                pressHighlightImageButton.setReleasedAlbumMask(RELEASED_ALBUM_MASK);
            } else {
                // remove the cached view before it is added again
                container.removeView(recommendationView);
            }

            CreativeImageButton recommendButton = (CreativeImageButton) recommendationView.findViewById(R.id.recommend_button);
            
            
            // Positions past 3 build page 3, so the pager never shows more than four distinct
            // covers.
            switch(position)
            {
            case 0:
            	instantiateItemPage(0, recommendButton);            	
            	break;
            case 1:
            	instantiateItemPage(1, recommendButton);
            	break;
            case 2:
            	instantiateItemPage(2, recommendButton);
            	break;
            case 3:
            default:
            	instantiateItemPage(3, recommendButton);
            	break;
            }  // switch
            

            // The click copies this position's track list into an ArrayList for the parcelable
            // extra, so later changes to the shared list do not reach the launched screen. It
            // starts with request code 10 on the adapter's context.
            recommendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	Intent intent = new Intent(mContext, RecommendationActivity.class);
	       			ArrayList<Track> playList= new ArrayList<Track>((Collection)mPlaylists.get(position));
	       			intent.putParcelableArrayListExtra("recommendation_playlist", playList);
	       			((android.app.Activity)mContext).startActivityForResult(intent, 10);                	
                    
                }
            });

            container.addView(recommendationView);
            
            // After the first search finishes, building a page also turns the progress bar off
            // once every slot's flag is set, which covers pages rebuilt after the handler's own
            // checks.
            if(mMusicCurationManager.isCompleteFirstSearching())
            {
            	boolean fullComplete = true;
            	for( boolean val :lastProcess)
            	{
            		if(!val) fullComplete = false;
            	}
            	if(fullComplete)
            		setForceProgressBarVisibility(false); 
            }
            
            return recommendationView;
        }
        
        /**
         * Chooses the cover builder by the page's type, not its position. A page with an empty
         * list keeps whatever the reused button showed before.
         */
        private void instantiateItemPage(int pageNum, CreativeImageButton recommendButton)
        {
        	
            int pageType = pageInfo.get(pageNum).getPageType();
        	
        	switch(pageType)
        	{
        	case 50:
        		if(!mPlaylists.get(pageNum).isEmpty())
                    instantiateItemPagePlaylistForYou( pageNum, recommendButton);
        		break;        	
        	case 51:
        		if(!mPlaylists.get(pageNum).isEmpty())
                    instantiateItemPageYouMayLike( pageNum, recommendButton);
            	break;
        	case 52:
        		if(!mPlaylists.get(pageNum).isEmpty())
        			instantiateItemPageRandomTempo( pageNum, recommendButton);
            	break;
        	case 53:
        		if(!mPlaylists.get(pageNum).isEmpty())
                    instantiateItemPageMoreLikeThis( pageNum, recommendButton);
            	break;
        	default:
        		break;
        	}
        }
        
        
        /**
         * Labels the page and builds a three-image cover. retrieveRecommendationCoverArts always
         * pads to three entries, and every non-empty path below calls create.
         */
        private void instantiateItemPageYouMayLike(int pageNum, CreativeImageButton recommendButton) {
            recommendButton.setText(pageInfo.get(pageNum).getCoverText());

            if(!mPlaylists.get(pageNum).isEmpty()) {
            	BTLogcat.getInstance().Log(0, "instantiateItemPageYouMayLike(), not empty");

            	// Collect 3 unique artworks.
            	String[] coverArts = retrieveRecommendationCoverArts(mContext,3, mPlaylists.get(pageNum), MusicCoverType1Creator.DEFAULT_MUSIC_COVERS);
            	
            	// Three entries fit the three slots directly. With more entries, the slots are
            	// first filled with the first three and then overwritten in order with entries
            	// whose path lacks the default art file name. For example, [d, a, d, b, c], where
            	// d is the default, ends as [a, b, c].
            	if( coverArts.length < 4) {
            		coverArtCreator1[0] = coverArts[0];
            		coverArtCreator1[1] = coverArts[1];
            		coverArtCreator1[2] = coverArts[2];
            	} else {
            		// Prefer album arts that are not the default one
                    int curIndex = 0;

                    coverArtCreator1[0] = coverArts[0];
                    coverArtCreator1[1] = coverArts[1];
                    coverArtCreator1[2] = coverArts[2];

                    for(int i=0; i < coverArts.length;i++) {
		            	if(!coverArts[i].contains("ic_album_art_default.png")) {
		                    coverArtCreator1[curIndex] = coverArts[i];
		                    curIndex++;
		                    if(curIndex>= coverArtCreator1.length) {
		                    	break;
		                    }
		               }
                    }
            	}
            	
            	MusicCoverType1Creator type1 = new MusicCoverType1Creator(
                        coverArtCreator1[0],
                        coverArtCreator1[1],
                        coverArtCreator1[2]
                );
                recommendButton.create(type1);
            }
        }
        
        /**
         * Labels the page and builds a four-image cover with the type 2 creator and its own
         * default set. The same slot rules apply as on the three-image pages, with four slots.
         */
        private void instantiateItemPageRandomTempo( int pageNum,
        		CreativeImageButton recommendButton ) {
            recommendButton.setText(pageInfo.get(pageNum).getCoverText());

            if(!mPlaylists.get(pageNum).isEmpty()) {
            	BTLogcat.getInstance().Log(0, "instantiateItemPageRandomTempo(), not empty");
            	// Collect 4 unique artworks.
            	String[] coverArts = retrieveRecommendationCoverArts(mContext,4, mPlaylists.get(pageNum), MusicCoverType2Creator.DEFAULT_MUSIC_COVERS);
            	// Four entries fill the four slots directly. With more, non-default entries
            	// overwrite the slots from the start, in order, until all four are filled.
            	if( coverArts.length < 5) {
            		coverArtCreator2[0] = coverArts[0];
            		coverArtCreator2[1] = coverArts[1];
            		coverArtCreator2[2] = coverArts[2];
            		coverArtCreator2[3] = coverArts[3];
            	} else {
            		// Prefer album arts that are not the default one
                    int curIndex = 0;

            		coverArtCreator2[0] = coverArts[0];
            		coverArtCreator2[1] = coverArts[1];
            		coverArtCreator2[2] = coverArts[2];
            		coverArtCreator2[3] = coverArts[3];

		            for(int i=0; i < coverArts.length;i++) {
		            	if(!coverArts[i].contains("ic_album_art_default.png")) {
		                    coverArtCreator2[curIndex] = coverArts[i];
		                    curIndex++;
		                    if(curIndex>= coverArtCreator2.length) {
		                    	break;
		                    }
		               }
		            }
            	}
            	
            	MusicCoverType2Creator type2 = new MusicCoverType2Creator(
                        coverArtCreator2[0],
                        coverArtCreator2[1],
                        coverArtCreator2[2],
                        coverArtCreator2[3]
                );
            	recommendButton.create(type2);
            }
        }

     /**
      * Labels the page and builds a four-image cover with the type 3 creator. Its default set is
      * separate from the tempo page's, so empty slots look different.
      */
     private void instantiateItemPagePlaylistForYou(int pageNum, CreativeImageButton recommendButton) 
     {
		recommendButton.setText(pageInfo.get(pageNum).getCoverText());
	
	     if(!mPlaylists.get(pageNum).isEmpty()) {
	     	BTLogcat.getInstance().Log(0, "instantiateItemPagePlaylistForYou(), not empty");

	     	// Collect 4 unique artworks.
    	    String[] coverArts = retrieveRecommendationCoverArts(mContext,4, mPlaylists.get(pageNum), MusicCoverType3Creator.DEFAULT_MUSIC_COVERS);
	    	
        	// Four entries fill the slots directly. Longer arrays prefer entries without the
        	// default art file name, in order, overwriting from slot 0.
        	if( coverArts.length < 5) {
           		coverArtCreator3[0] = coverArts[0];
           		coverArtCreator3[1] = coverArts[1];
           		coverArtCreator3[2] = coverArts[2];
           		coverArtCreator3[3] = coverArts[3];
        	} else {
        		// Prefer album arts that are not the default one
        		int curIndex = 0;

        		coverArtCreator3[0] = coverArts[0];
        		coverArtCreator3[1] = coverArts[1];
        		coverArtCreator3[2] = coverArts[2];
        		coverArtCreator3[3] = coverArts[3];

	            for(int i=0; i < coverArts.length;i++) {
	            	if(!coverArts[i].contains("ic_album_art_default.png")) {
	                    coverArtCreator3[curIndex] = coverArts[i];
	                    curIndex++;
	                    if(curIndex>= coverArtCreator3.length) {
	                    	break;
	                    }
	               }
	            }
        	}
	     	
	     	MusicCoverType3Creator type3 = new MusicCoverType3Creator(
	     			coverArtCreator3[0],
	     			coverArtCreator3[1],
	     			coverArtCreator3[2],
	     			coverArtCreator3[3]
	         );
	     	recommendButton.create(type3);
	     }
     }
   
   	/**
   	 * Labels the page and builds a three-image cover with the type 4 creator and its own default
   	 * set.
   	 */
   	private void instantiateItemPageMoreLikeThis(int pageNum, CreativeImageButton recommendButton) {
        recommendButton.setText(pageInfo.get(pageNum).getCoverText());

        if(!mPlaylists.get(pageNum).isEmpty()) {
        	BTLogcat.getInstance().Log(0, "instantiateItemPageMoreLikeThis(), not empty");

        	// Collect 3 unique artworks.
        	String[] coverArts = retrieveRecommendationCoverArts(mContext,3, mPlaylists.get(pageNum), MusicCoverType4Creator.DEFAULT_MUSIC_COVERS);
        	
        	// Three entries fill the slots directly. Longer arrays take non-default entries, in
        	// order, over the first three.
        	if( coverArts.length < 4) {
        		coverArtCreator4[0] = coverArts[0];
        		coverArtCreator4[1] = coverArts[1];
        		coverArtCreator4[2] = coverArts[2];
        	} else {
        		// Prefer album arts that are not the default one
                int curIndex = 0;

        		coverArtCreator4[0] = coverArts[0];
        		coverArtCreator4[1] = coverArts[1];
        		coverArtCreator4[2] = coverArts[2];

	            for(int i=0; i < coverArts.length;i++) {
	            	if(!coverArts[i].contains("ic_album_art_default.png")) {
	                    coverArtCreator4[curIndex] = coverArts[i];
	                    curIndex++;
	                    if(curIndex>= coverArtCreator4.length) {
	                    	break;
	                    }
	               }
	            }
        	}
        	
        	MusicCoverType4Creator type4 = new MusicCoverType4Creator(
        			coverArtCreator4[0],
        			coverArtCreator4[1],
        			coverArtCreator4[2]
            );
        	recommendButton.create(type4);
        }
    }

        /**
         * Clearing the tag keeps instantiateItem from finding this view by position after it has
         * been removed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            ((ViewPager) container).removeView(view);
            view.setTag(null);
        }
    }
    
    /**
     * The setter changes only the count. pageInfo, recommendationLists and lastProcess are left as
     * they are, while the handler and adapter assume they agree with it.
     */
    public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * Turns on the loading logo and the progress bar; the view must already exist, since the logo
	 * field is set in onCreateView.
	 */
	public void setLoadingMusicCoverView(){
		mGracenoteLogoText.setVisibility(View.VISIBLE);
		setForceProgressBarVisibility(true);
	}
}
