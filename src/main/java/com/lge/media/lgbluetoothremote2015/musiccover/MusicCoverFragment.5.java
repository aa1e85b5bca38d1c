package com.lge.media.lgbluetoothremote2015.musiccover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.MenuCoverArtCropTransform;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.recommendation.RecommendationActivity;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.UserPlaylist;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.members.UserPlaylistMember;
import com.lge.media.lgbluetoothremote2015.widget.CreativeImageButton;
import com.lge.media.lgbluetoothremote2015.widget.PressHighlightImageButton;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MusicCoverFragment extends MediaFragment {

	private static List<Track> trackListUserPlayList = new ArrayList<Track>();
	
	private boolean[] lastProcess;
    private CreativeImageButton mUserPlaylistButton;
	private DatabaseHelper mDatabaseHelper;
	private TextView mGracenoteLogoText;
	/**
	 * Four pages, matching the cases in instantiateItem and the four cover styles.
	 */
	private int pageCount = 4;
	/**
	 * Each array's length matches the number of arts its creator takes: 3, 4, 4 and 3. The arrays
	 * keep their last values between page builds.
	 */
	private String coverArtCreator1[] = new String[3];
	private String coverArtCreator2[] = new String[4];
	private String coverArtCreator3[] = new String[4];
	private String coverArtCreator4[] = new String[3];
	
	private List<PageInfo> pageInfo;

    private void updateUserPlaylistCoverArt() {
        String coverArt = null;

        try {
        	QueryBuilder<UserPlaylist, Long> userPlaylistBuilder = mDatabaseHelper.getUserPlaylistsDao().queryBuilder();
        	userPlaylistBuilder.orderBy("order",false);
        	// A descending "order" makes queryForFirst return the playlist with the highest order
        	// value. Its first member by ascending order supplies the cover art.
        	UserPlaylist userPlaylist = userPlaylistBuilder.queryForFirst();
            if (userPlaylist != null) {
	            QueryBuilder<UserPlaylistMember, Long> userPlaylistMemberBuilder = mDatabaseHelper.getUserPlaylistMemberDao().queryBuilder();
	            userPlaylistMemberBuilder.where().eq("playlist_id", userPlaylist.getId());
	            userPlaylistMemberBuilder.orderBy("order", true);
	            UserPlaylistMember member = userPlaylistMemberBuilder.queryForFirst();
            
	            if(member != null) {
	            	
	            	coverArt = member.getCoverArt();
	            	// Stored art that is missing or a content URI is replaced by the album's art,
	            	// looked up by album id. A negative album id or a gone activity leaves
	            	// coverArt null, so the placeholder is shown.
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
            
   			// This reuses userPlaylistBuilder, so all playlists come back in descending "order",
   			// the same order used to pick the cover playlist above. Each playlist's members follow
   			// in ascending "order".
   			List<UserPlaylist> list = userPlaylistBuilder.query();
			// trackListUserPlayList is static, so clearing it affects every instance of this
			// fragment. If a SQLException is thrown partway, the list keeps only the tracks added
			// so far.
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

        // This still runs after a SQLException, with whatever coverArt was reached by then.
        loadCoverArt(coverArt, mUserPlaylistButton, R.drawable.cover_menu_image_04);
    }

    
    
    private void loadCoverArt(String coverArt, CreativeImageButton imageButton, int placeHolderResoureId) {
        // Placeholder images are loaded without the crop transform; only real cover art is
        // cropped.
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
     * The tempo values are passed on as strings and are kept exactly as listed.
     */
    public enum TempoLevel1 {
        SLOW("34282"),
        MEDIUM("34283"),
        FAST("43078");

        String value;

        TempoLevel1(String value) { this.value = value; }

        public String getValue() { return this.value; }
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
 		// Both request codes re-fetch the curation manager and handler and take it out of sleep
 		// mode. Only 22 also regenerates the curation playlist, and only once the first search is
 		// complete.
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
    	// Math.random() * 10 is in [0, 10), so the result is in 0..pageCount-1 only while
    	// pageCount is at most 10. Callers must leave at least one index in that range not
    	// excluded, or this loop does not end.
    	int SUFFLE_RULE = (int)(Math.random() * 10 % pageCount);
    	
    	while(SUFFLE_RULE == val1 || SUFFLE_RULE == val2 || SUFFLE_RULE == val3 )
    	{
    		SUFFLE_RULE = (int)(Math.random() * 10 % pageCount);
    	}
    	return SUFFLE_RULE;
    }
   
    private class CreativeImageViewAdapter extends PagerAdapter {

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

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and re-create every page on
            // notifyDataSetChanged, so cover art and text are rebuilt from the current pageInfo.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The tag is the boxed position. A view still attached under that tag is detached here
            // and re-added below, so it is never added twice.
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
            // Positions beyond 3 all render page 3, so pageInfo and mPlaylists must hold at least
            // four entries.
            default:
            	instantiateItemPage(3, recommendButton);
            	break;
            }  // switch
            

            recommendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	Intent intent = new Intent(mContext, RecommendationActivity.class);
	       			// position is captured per page, so each button opens its own playlist. The
	       			// copy gives putParcelableArrayListExtra the ArrayList it needs.
	       			ArrayList<Track> playList= new ArrayList<Track>((Collection)mPlaylists.get(position));
	       			intent.putParcelableArrayListExtra("recommendation_playlist", playList);
	       			((android.app.Activity)mContext).startActivityForResult(intent, 10);                	
                    
                }
            });

            container.addView(recommendationView);
            
            // The progress bar is hidden only after the first search is complete and every
            // lastProcess flag is true. An empty lastProcess counts as complete, and lastProcess
            // must be non-null here.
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
        
        private void instantiateItemPage(int pageNum, CreativeImageButton recommendButton)
        {
        	
            int pageType = pageInfo.get(pageNum).getPageType();
        	
        	// Page types 50 to 53 pick the cover style. Any other type, or an empty playlist,
        	// leaves the button without text or art.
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
        
        
        private void instantiateItemPageYouMayLike(int pageNum, CreativeImageButton recommendButton) {
            recommendButton.setText(pageInfo.get(pageNum).getCoverText());

            if(!mPlaylists.get(pageNum).isEmpty()) {
            	BTLogcat.getInstance().Log(0, "instantiateItemPageYouMayLike(), not empty");

            	// Collect 3 unique artworks.
            	String[] coverArts = retrieveRecommendationCoverArts(mContext,3, mPlaylists.get(pageNum), MusicCoverType1Creator.DEFAULT_MUSIC_COVERS);
            	
            	// The cover needs three arts, so coverArts must hold at least three entries.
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
        
        private void instantiateItemPageRandomTempo( int pageNum,
        		CreativeImageButton recommendButton ) {
            recommendButton.setText(pageInfo.get(pageNum).getCoverText());

            if(!mPlaylists.get(pageNum).isEmpty()) {
            	BTLogcat.getInstance().Log(0, "instantiateItemPageRandomTempo(), not empty");
            	// Collect 4 unique artworks.
            	String[] coverArts = retrieveRecommendationCoverArts(mContext,4, mPlaylists.get(pageNum), MusicCoverType2Creator.DEFAULT_MUSIC_COVERS);
            	// The cover needs four arts, so coverArts must hold at least four entries. With
            	// more, non-default arts are moved to the front as in
            	// instantiateItemPageYouMayLike.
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

     private void instantiateItemPagePlaylistForYou(int pageNum, CreativeImageButton recommendButton) 
     {
		recommendButton.setText(pageInfo.get(pageNum).getCoverText());
	
	     if(!mPlaylists.get(pageNum).isEmpty()) {
	     	BTLogcat.getInstance().Log(0, "instantiateItemPagePlaylistForYou(), not empty");

	     	// Collect 4 unique artworks.
    	    String[] coverArts = retrieveRecommendationCoverArts(mContext,4, mPlaylists.get(pageNum), MusicCoverType3Creator.DEFAULT_MUSIC_COVERS);
	    	
        	// Same filling rule as instantiateItemPageRandomTempo: at least four entries, with
        	// non-default arts preferred when more are returned.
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
   
   	private void instantiateItemPageMoreLikeThis(int pageNum, CreativeImageButton recommendButton) {
        recommendButton.setText(pageInfo.get(pageNum).getCoverText());

        if(!mPlaylists.get(pageNum).isEmpty()) {
        	BTLogcat.getInstance().Log(0, "instantiateItemPageMoreLikeThis(), not empty");

        	// Collect 3 unique artworks.
        	String[] coverArts = retrieveRecommendationCoverArts(mContext,3, mPlaylists.get(pageNum), MusicCoverType4Creator.DEFAULT_MUSIC_COVERS);
        	
        	// Same filling rule as instantiateItemPageYouMayLike: at least three entries, with
        	// non-default arts preferred when more are returned.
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

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            ((ViewPager) container).removeView(view);
            // Clearing the tag keeps a destroyed page from being found again by findViewWithTag in
            // instantiateItem.
            view.setTag(null);
        }
    }
    
    private class PageInfo {
        /**
         * Only the constructor turns null cover text into "" and a null track list into an empty
         * list. The setters store null as given.
         */
        public PageInfo(int pageType, String coverText, List<Track> trackList) 
        {
        	this.pageType = pageType;
        	this.coverText = coverText;
        	if(this.coverText == null)
        		this.coverText = "";  // avoid null cover text
        	this.trackList = trackList;
        	if(this.trackList == null)
        		this.trackList = new ArrayList<Track>(); // avoid null track list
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
		
		private int pageType;
		private String coverText;
		private List<Track> trackList;
    }
    
    public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setLoadingMusicCoverView(){
		mGracenoteLogoText.setVisibility(View.VISIBLE);
		// The progress bar forced on here is hidden again in instantiateItem once all lastProcess
		// flags are set.
		setForceProgressBarVisibility(true);
	}
    
 }
