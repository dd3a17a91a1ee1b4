/*
 * Shows daily horoscope readings in a list whose first row is a HeadLayout header for choosing a
 * constellation and a date tab. When the header reports a change, the activity either reuses a
 * ConstellationDetail from infoCache, keyed by constellation id and then by date tab, or calls
 * loadHoroscopes, whose request callbacks fill one detail object and store it through cacheResult.
 * refreshView then pushes the current detail into the header rating bars and rebinds every row,
 * and each row reads it through getCurrentResult. Scores are random but stay fixed for the day,
 * because getCachedRating persists each one in LoginState.
 */
package com.cloud.constellation.business.home.horoscopes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cloud.constellation.R;
import com.cloud.constellation.app.AppBaseActivity;
import com.cloud.constellation.business.home.horoscopes.layout.HeadLayout;
import com.cloud.constellation.helper.Counter;
import com.cloud.constellation.helper.TimeFormatter;
import com.cloud.constellation.http.HoroscopeRequestFactory;
import com.cloud.constellation.model.ConstellationDetail;
import com.cloud.constellation.model.ConstellationItem;
import com.cloud.constellation.session.LoginState;
import com.cloud.constellation.widget.LoadingDialog;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.welnozo.openim.android.foundation.adapter.LoadMoreAdapter;
import com.welnozo.openim.android.foundation.app.AppRouter;
import com.welnozo.openim.android.foundation.net.BaseRequest;
import com.welnozo.openim.android.foundation.net.RequestCallback;

import java.util.HashMap;

public class HoroscopesActivity extends AppBaseActivity {

    /**
     * Assigned by HeadViewHolder when the header row is created, so it is null until the list
     * first lays out; getCurrentResult and refreshView check for that.
     */
    RecyclerView recyclerView;
    HeadLayout headLayout;
    HoroscopeAdapter adapter;
    LoadingDialog widget;

    /**
     * Two-level cache: constellation id maps to a map from date tab (1–5) to the loaded detail.
     * The shown code only adds entries and never removes them, so switching back to a loaded pair
     * needs no request.
     */
    HashMap<Integer, HashMap<Integer, ConstellationDetail>> infoCache = new HashMap<>();
    /**
     * The selected date tab, updated in onDateSelected; it starts at 1 to match the first tab,
     * which the header selects during its own setup. getExtraItemCount reads it to decide how many
     * rows to show.
     */
    int category = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horoscopes);
        recyclerView = (RecyclerView) findViewById(R.id.horoscopes_recycler_view);
        findViewById(R.id.horoscopes_setting).setOnClickListener(this);
        showToolBar(false, false);
        setLayoutToStatusBar(true);
        setToolBarLayoutToStatusBar(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HoroscopeAdapter();
        recyclerView.setAdapter(adapter);
    }


    /**
     * Builds one ConstellationDetail and fills it from network plist responses. The category
     * parameter shadows the field, so every callback keeps the tab that was current when the
     * request began. Categories 1–3 fire four requests into the same detail; 4 and 5 fire one
     * request each and fill only the health fields. Any other value creates a detail that is never
     * used and caches nothing.
     */
    private void loadHoroscopes(int constellationId, int category) {
        final ConstellationDetail detail = new ConstellationDetail();
        if (category == 1 || category == 2 || category == 3) {

            // The result is cached once all four requests have finished
            final int countAll = 4;
            // Shared by the four callbacks below; each onComplete adds one, and the one that
            // brings it to countAll stores the detail.
            final Counter counter = new Counter();
            HoroscopeRequestFactory.createSignPlistRequest(constellationId).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(BaseRequest request, Object result) {
                    NSArray elements = (NSArray) result;
                    NSDictionary dic = null;
                    // The response array holds one entry per tab: category 1 reads index 0, 2
                    // reads index 1 and 3 reads index 2, for example tab 2 takes the "text" of the
                    // second dictionary.
                    if (category == 1) {
                        dic = (NSDictionary) elements.objectAtIndex(0);
                    } else if (category == 2) {
                        dic = (NSDictionary) elements.objectAtIndex(1);
                    } else {
                        dic = (NSDictionary) elements.objectAtIndex(2);
                    }
                    String value = (String) dic.objectForKey("text").toJavaObject();
                    detail.setHealthText(value);
                    // The last argument picks which persisted random score to use: 1 health, 2
                    // job, 3 overall and 4 love, matching the four requests below.
                    detail.setHealthScore(getCachedRating(constellationId, category, 1));
                }

                @Override
                public void onComplete(BaseRequest request) {
                    // Caching only at the fourth completion, whichever request finishes last,
                    // means the detail is stored once with every field the onSuccess calls filled
                    // in.
                    counter.setValue(counter.getValue() + 1);
                    if (counter.getValue() >= countAll) {
                        cacheResult(detail, category, constellationId);
                    }
                }
            }).execute();
            HoroscopeRequestFactory.createGroupPlistRequest(constellationId).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(BaseRequest request, Object result) {
                    NSArray elements = (NSArray) result;
                    NSDictionary dic = null;
                    if (category == 1) {
                        dic = (NSDictionary) elements.objectAtIndex(0);
                    } else if (category == 2) {
                        dic = (NSDictionary) elements.objectAtIndex(1);
                    } else {
                        dic = (NSDictionary) elements.objectAtIndex(2);
                    }
                    String value = (String) dic.objectForKey("text").toJavaObject();
                    detail.setJobText(value);

                    detail.setJobScore(getCachedRating(constellationId, category, 2));
                }

                @Override
                public void onComplete(BaseRequest request) {
                    counter.setValue(counter.getValue() + 1);
                    if (counter.getValue() >= countAll) {
                        cacheResult(detail, category, constellationId);
                    }
                }
            }).execute();
            HoroscopeRequestFactory.createTypePlistRequest(constellationId).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(BaseRequest request, Object result) {
                    NSArray elements = (NSArray) result;
                    NSDictionary dic = null;
                    if (category == 1) {
                        dic = (NSDictionary) elements.objectAtIndex(0);
                    } else if (category == 2) {
                        dic = (NSDictionary) elements.objectAtIndex(1);
                    } else {
                        dic = (NSDictionary) elements.objectAtIndex(2);
                    }
                    String value = (String) dic.objectForKey("text").toJavaObject();
                    detail.setOverallText(value);
                    detail.setOverallScore(getCachedRating(constellationId, category, 3));
                }

                @Override
                public void onComplete(BaseRequest request) {
                    counter.setValue(counter.getValue() + 1);
                    if (counter.getValue() >= countAll) {
                        cacheResult(detail, category, constellationId);
                    }
                }
            }).execute();
            HoroscopeRequestFactory.createTypeDetailPlistRequest(constellationId).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(BaseRequest request, Object result) {
                    NSArray elements = (NSArray) result;
                    NSDictionary dic = null;
                    if (category == 1) {
                        dic = (NSDictionary) elements.objectAtIndex(0);
                    } else if (category == 2) {
                        dic = (NSDictionary) elements.objectAtIndex(1);
                    } else {
                        dic = (NSDictionary) elements.objectAtIndex(2);
                    }
                    String value = (String) dic.objectForKey("text").toJavaObject();
                    detail.setLoveText(value);
                    detail.setLoveScore(getCachedRating(constellationId, category, 4));
                }

                @Override
                public void onComplete(BaseRequest request) {
                    counter.setValue(counter.getValue() + 1);
                    if (counter.getValue() >= countAll) {
                        cacheResult(detail, category, constellationId);
                    }
                }
            }).execute();

        } else if (category == 4) {
            // Single request, so there is no counter: the detail is cached straight from
            // onSuccess, using the dictionary at index 1 and only the health text and score.
            HoroscopeRequestFactory.createScopePlistRequest(constellationId).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(BaseRequest request, Object result) {
                    NSArray elements = (NSArray) result;
                    NSDictionary dic = (NSDictionary) elements.objectAtIndex(1);
                    String value = (String) dic.objectForKey("text").toJavaObject();
                    detail.setHealthText(value);
                    detail.setHealthScore(getCachedRating(constellationId, category, 1));
                    cacheResult(detail, category, constellationId);
                }
            }).execute();
        } else if (category == 5) {
            HoroscopeRequestFactory.createContentPlistRequest(constellationId).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(BaseRequest request, Object result) {
                    NSArray elements = (NSArray) result;
                    NSDictionary dic = (NSDictionary) elements.objectAtIndex(1);
                    String value = (String) dic.objectForKey("text").toJavaObject();
                    detail.setHealthText(value);
                    detail.setHealthScore(getCachedRating(constellationId, category, 1));
                    cacheResult(detail, category, constellationId);
                }
            }).execute();
        }
    }

    // Picks a random rating once per day and type, then keeps returning the stored one
    private float getCachedRating(final int constellationId, final int category, final int type) {
        // The key ties a score to the constellation, the tab, today's compact date and the score
        // type. For example, constellation 3, tab 2, type 4 gives one key for today; on the next
        // day the date part changes, so a new score is drawn.
        String key = String.format("horoscopes:%d,date:%d,time:%s,type:%d", constellationId, category, TimeFormatter.formatCompactDate(System.currentTimeMillis()), type);
        // -1 is the "not stored" default, which no entry in the score table can equal.
        float r = LoginState.getInstance().getFloat(key, -1.0f);
        if (r != -1.0f) {
            return r;
        }
        float[] scores = new float[]{1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 4.5f, 5.0f};
        // Picks one of the eight scores uniformly: Math.random() of 0.42 gives 8 × 0.42 = 3.36,
        // which truncates to index 3, or 3.0 stars. The index stays within 0..7 because
        // Math.random() is below 1.
        float s = scores[(int) (scores.length * Math.random())];
        LoginState.getInstance().putFloat(key, s);
        return s;
    }

    private void cacheResult(ConstellationDetail detail, int category, int constellationId) {
        // Callbacks can arrive after the screen is closed; returning here keeps them from caching
        // or touching views of a destroyed activity.
        if (isDestroyed()) {
            return;
        }
        HashMap<Integer, ConstellationDetail> details = infoCache.get(constellationId);
        if (details == null) {
            details = new HashMap<>();
            infoCache.put(constellationId, details);
        }
        // A later load for the same constellation and tab replaces the earlier detail.
        details.put(category, detail);
        refreshView();
    }

    /**
     * Looks up the detail for the header's current constellation and date tab. It returns null
     * before the header exists or while that pair has not finished loading, and callers treat null
     * as "not loaded yet".
     */
    private ConstellationDetail getCurrentResult() {

        if (infoCache == null) {
            return null;
        }
        if (headLayout == null) {
            return null;
        }
        if (headLayout.getCurrentConstellationInfo() == null) {
            return null;
        }
        HashMap<Integer, ConstellationDetail> details = infoCache.get(headLayout.getCurrentConstellationInfo().getId());
        if (details != null) {
            // getCurrentDate returns the selected tab's tag, the same number used as the category
            // key in cacheResult.
            return details.get(headLayout.getCurrentDate());
        }
        return null;
    }

    private void refreshView() {
        if (headLayout != null) {
            ConstellationDetail detail = getCurrentResult();
            if (detail != null) {
                headLayout.updateInfo(detail);
            }
        }
        // Rebinds every row even when there is no detail yet; the rows then show their blank
        // default detail.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onViewClick(View view) {
        if (view.getId() == R.id.horoscopes_setting) {
            AppRouter.getInstance().open(".business.setting.Setting");
        }
    }

    /**
     * The header sits at position 0 and the rating rows follow; all of them read the current
     * detail from the activity rather than from adapter data.
     */
    class HoroscopeAdapter extends LoadMoreAdapter<Void> {

        @Override
        public BaseViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                //new HeadView

                return new HeadViewHolder(new HeadLayout(parent.getContext()));
            }
            return new ItemViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_horoscopes, parent, false));
        }

        @Override
        public int getExtraItemCount() {

            // Five items are one header plus the four rows bound at positions 1–4; two items are
            // the header plus the single health row that categories 4 and 5 fill.
            if (category == 1 || category == 2 || category == 3) {
                return 5;
            }
            return 2;
        }


        @Override
        public int getContentViewType(int position) {
            // Only position 0 gets view type 0, so onCreateContentViewHolder builds just one
            // HeadLayout for the list.
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        class HeadViewHolder extends BaseViewHolder {

            public HeadViewHolder(View itemView) {
                super(itemView);
                // Hands the header to the activity so getCurrentResult and refreshView can read
                // its selection and update its ratings.
                headLayout = (HeadLayout) itemView;
                headLayout.setOnHoroscopesChangedListener(new HeadLayout.OnHoroscopesChangedListener() {
                    @Override
                    public void onConstellationChanged(ConstellationItem item) {
                        // A cached detail is shown at once; otherwise a load starts, and the rows
                        // are rebound with the blank default until cacheResult calls refreshView.
                        if (getCurrentResult() != null) {
                            refreshView();
                        } else {
                            loadHoroscopes(headLayout.getCurrentConstellationInfo().getId(), headLayout.getCurrentDate());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onDateSelected(int type) {
                        // Updates the field before the lookup and notify, so getExtraItemCount
                        // switches between 5 and 2 items in the same pass.
                        category = type;
                        if (getCurrentResult() != null) {
                            refreshView();
                        } else {
                            loadHoroscopes(headLayout.getCurrentConstellationInfo().getId(), headLayout.getCurrentDate());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            protected void onBindItem(int dataPos) {

            }
        }


        class ItemViewHolder extends BaseViewHolder {

            TextView titleView;

            RatingBar ratingBar;

            ImageView iconView;

            TextView descView;

            ConstellationDetail defaultResult;

            public ItemViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.item_home_horoscopes_title);
                ratingBar = (RatingBar) itemView.findViewById(R.id.item_home_horoscopes_rating);
                iconView = (ImageView) itemView.findViewById(R.id.item_home_horoscopes_icon);
                descView = (TextView) itemView.findViewById(R.id.item_home_horoscopes_desc);
                defaultResult = new ConstellationDetail();
            }

            /**
             * Falls back to an empty detail when nothing is cached, so the rows still bind their
             * titles without reading a null result.
             */
            @Override
            protected void onBindItem(int dataPos) {
                ConstellationDetail result = getCurrentResult();
                if (result == null) {
                    result = defaultResult;
                }
                if (result == null) {
                    return;
                }
                // Each position shows one aspect: 1 health, 2 overall, 3 love and 4 job. Positions
                // outside 1–4 keep whatever the view showed before.
                if (dataPos == 1) {
                    titleView.setText(R.string.horoscopes_009);
                    ratingBar.setRating(result.getHealthScore());
                    iconView.setImageResource(result.getSynthesizeIcon());
                    descView.setText(result.getHealthText());
                } else if (dataPos == 2) {
                    titleView.setText(R.string.horoscopes_001);
                    ratingBar.setRating(result.getOverallScore());
                    iconView.setImageResource(result.getJobIcon());
                    descView.setText(result.getOverallText());
                } else if (dataPos == 3) {
                    titleView.setText(R.string.horoscopes_002);
                    ratingBar.setRating(result.getLoveScore());
                    iconView.setImageResource(result.getHealthIcon());
                    descView.setText(result.getLoveText());
                } else if (dataPos == 4) {
                    titleView.setText(R.string.horoscopes_003);
                    ratingBar.setRating(result.getJobScore());
                    iconView.setImageResource(result.getLoveIcon());
                    descView.setText(result.getJobText());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the stored "PlayCount" value to 0 each time this screen is destroyed.
        LoginState.getInstance().putInt("PlayCount", 0);
    }
}
