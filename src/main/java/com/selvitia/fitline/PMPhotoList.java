/*
 * Fragment that lists stored profiles as cards with before and after thumbnails, lets the user
 * delete a card by swiping with undo, filters by name from the action-bar search, and shows an
 * intro web page when the list is empty. onActivityCreated finds the list view and runs a one-time
 * wipe of all profiles, guarded by a "v12" flag in the "migration" book. onResume then builds a
 * fresh adapter from storage with the last search text, wraps it for swipe-undo and fade-in, and
 * attaches it. Card taps open the detail or before/after screens by profile id, and the floating
 * button starts a new profile by first asking for a product.
 */
package com.selvitia.fitline;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.selvitia.fitline.profile.BeforeAfterActivity;
import com.selvitia.fitline.profile.ProfileDetailTabActivity;

import de.vmapit.gba.GbaApplication;
import de.vmapit.gba.GbaFragment;
import de.vmapit.gba.WebViewCofigurer;
import de.vmapit.gba.component.WebViewContainer;

import io.paperdb.Paper;

import java.util.Arrays;
import java.util.List;

public class PMPhotoList extends GbaFragment implements AdapterView.OnItemClickListener, WebViewContainer {

    /**
     * Rebuilt in every onResume, so profiles saved in other screens show up when the user returns.
     */
    MyListAdapter adapter;
    DynamicListView listView;
    MenuItem addItem;
    MenuItem searchItem;
    /**
     * Last text typed in the search box; onResume passes it to the new adapter so the list comes
     * back filtered the same way.
     */
    CharSequence filter=null;
    WebView webView;

    public static class RemainingTimer {
        public String msg;
        public RemainingTimer(String msg) {
            this.msg = msg;
        }
    }

    public static class StopTimer {
    }

    public static class StartTimer {
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openDetail((FitLineProfile) listView.getItemAtPosition(position));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pm_photo_list, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FloatingActionButton fabNew = (FloatingActionButton) view.findViewById(R.id.fabNew);
        fabNew.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#bf0d3e")));
        fabNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The new profile is not saved here, so its id is still null when it goes to the
                // product dialog and then to openDetail.
                FitLineProfile profile = new FitLineProfile();
                selectProduct(profile);
            }
        });

        webView = (WebView) view.findViewById(R.id.webview_intro);

    }

    @Override
    public void onResume() {
        super.onResume();


        // A fresh adapter reloads all profiles from storage and applies the kept search text.
        adapter = new MyListAdapter(getActivity(),filter);
        // Swipes go through the undo wrapper, and the dismiss callback it is given removes the row
        // and deletes the stored profile.
        SimpleSwipeUndoAdapter simpleSwipeUndoAdapter = new SimpleSwipeUndoAdapter(adapter, getActivity(), new MyOnDismissCallback(adapter));
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(simpleSwipeUndoAdapter);
        // The fade-in wrapper is given the list view, so listView must already be set;
        // onActivityCreated sets it before onResume runs.
        animAdapter.setAbsListView(listView);
        animAdapter.getViewAnimator().setInitialDelayMillis(300);

        listView.setAdapter(animAdapter);
        listView.enableSimpleSwipeUndo();

        listView.setOnItemClickListener(this);
        // Runs after the adapter is filled, so an empty result shows the intro page at once.
        checkIfEmpty();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // On a run without the "v12" flag every stored profile is deleted, then the flag is
        // written so the wipe happens only once while that flag stays stored.
        if(!Paper.book("migration").exist("v12")) {
            FitLineProfile.deleteAll();
            Paper.book("migration").write("v12",true);
        }
        // The list view is looked up here rather than in onViewCreated, and onResume depends on it
        // being set.
        listView=(DynamicListView) getView().findViewById(R.id.pm_listview);

    }


    @Override
    public boolean handleBackPressed() {
        return false;
    }

    public void onEventBackgroundThread(StartTimer timer) {
    }

    private class MyOnDismissCallback implements OnDismissCallback {

        private final ArrayAdapter<FitLineProfile> mAdapter;

        MyOnDismissCallback(ArrayAdapter<FitLineProfile> adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
            // The positions come in reverse-sorted order, so removing one row does not shift the
            // positions still to be handled; each profile is read before removal to get the id to
            // delete.
            for (int position : reverseSortedPositions) {
                FitLineProfile profile = mAdapter.getItem(position);
                mAdapter.remove(position);
                FitLineProfile.delete(profile.getId());
                // Checked again after every removal, so deleting the last card brings back the
                // intro page.
                checkIfEmpty();

            }
        }
    }

    private class MyListAdapter extends ArrayAdapter<FitLineProfile> implements UndoAdapter {

        private final Context mContext;
        private GbaApplication appContext;

        /**
         * The constructor fills the list immediately by running filter with the given query.
         */
        MyListAdapter(@NonNull final Context context, final CharSequence filter) {
            mContext = context;
            appContext=(GbaApplication) context.getApplicationContext();
            filter(filter);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the stored profile id, which keeps each id tied to the same
            // profile as rows are removed, as hasStableIds declares.
            return getItem(position).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @NonNull
        @Override
        public View getView(final int position,  View convertView,  final ViewGroup parent) {
            // Rows are recycled, so every view below is set for the current profile instead of
            // keeping values from an earlier one.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.experience_element, parent, false);
            }

            final FitLineProfile profile= getItem(position);
            TextView row_text= ((TextView) convertView.findViewById(R.id.row_name));
            row_text.setText(profile.name);

            // The product string picked in the product dialog selects the spec whose id and brand
            // logo fill the row.
            ProductSpec productSpec= ProductSpec.getProductSpecById(profile.product);
            TextView country=(TextView) convertView.findViewById(R.id.country);
            country.setText(productSpec.id);
            ImageView brandLogo= (ImageView) convertView.findViewById(R.id.iconBrand);
            brandLogo.setImageResource(productSpec.brandLogo);

            RelativeLayout card_body=(RelativeLayout) convertView.findViewById(R.id.card_body);
            // The position is stored on the view and read back at click time, so a recycled row
            // opens the profile it currently shows.
            card_body.setTag(position);
            card_body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    FitLineProfile profile = getItem(pos);
                    openDetail(profile);
                }
            });
            LinearLayout before_after_thumbs = (LinearLayout) convertView.findViewById(R.id.thumb_before_after);
            before_after_thumbs.setTag(position);
            before_after_thumbs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    FitLineProfile profile = getItem(pos);
                    openBeforeAfter(profile);
                }
            });

            FloatingActionButton fabNav = (FloatingActionButton) convertView.findViewById(R.id.navTwoshot);
            // Hidden first so a recycled row does not keep the button from a profile that had both
            // photos; shown again only when both before and after URIs exist.
            fabNav.setVisibility(View.INVISIBLE);
            if (profile.imageUri_after != null && profile.imageUri_before != null) {
                fabNav.setVisibility(View.VISIBLE);
                fabNav.setTag(position);
                fabNav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        int pos = (int) view.getTag();

                        FitLineProfile profile = getItem(pos);
                        openBeforeAfter(profile);
                    }
                });
            }

            ImageView before= (ImageView) convertView.findViewById(R.id.thumb_before);
            // Without a URI the thumbnail is reset to the placeholder, so a recycled row does not
            // keep an earlier profile's image.
            if(profile.imageUri_before!=null) {
                appContext.getImageLoader().load(before,profile.imageUri_before, false);
            } else {
                before.setImageResource(R.drawable.photo_placeholder);
            }
            ImageView after= (ImageView) convertView.findViewById(R.id.thumb_after);
            if(profile.imageUri_after!=null) {
                appContext.getImageLoader().load(after,profile.imageUri_after,false);
            } else {
                after.setImageResource(R.drawable.photo_placeholder);
            }


            return convertView;
        }

        @NonNull
        @Override
        public View getUndoView(final int position,  View convertView, @NonNull final ViewGroup parent) {
            // Undo rows are inflated once and reused whenever a recycled view is passed in.
            return (convertView == null ? LayoutInflater.from(mContext).inflate(R.layout.undo_row, parent, false) : convertView);
        }

        @NonNull
        @Override
        public View getUndoClickView(@NonNull final View view) {
            // Tells the undo wrapper which view inside the undo row restores the dismissed card.
            return view.findViewById(R.id.undo_row_undobutton);
        }

        /**
         * Rebuilds the list from storage each time instead of narrowing what is shown, so saved
         * changes appear; matching is a case-insensitive substring test on the name.
         */
        public void filter( final CharSequence query) {
            clear();
            // Entries keep findAllOrdered's order, descending by name.
            final List<FitLineProfile> entities=FitLineProfile.findAllOrdered();
            for (FitLineProfile entity : entities) {
                // A null query keeps every profile; otherwise profiles without a name are dropped,
                // and "an" matches "Anna" because both sides are lowercased. An empty string keeps
                // every named profile.
                if (query == null || (entity.name != null && entity.name.toLowerCase().contains(query.toString().toLowerCase()))
                        ) {
                    add(entity);
                }
            }
            notifyDataSetChanged();

        }
    }

    public void openBeforeAfter(final FitLineProfile entity) {
        // The before/after screen opens only when both photo URIs are set, and it receives just
        // the profile id.
        if (entity.imageUri_after != null && entity.imageUri_before != null) {
                Intent i = new Intent(getActivity(), BeforeAfterActivity.class);
                i.putExtra("id", entity.getId());
                getActivity().startActivity(i);
        }
    }


    public void selectProduct(final FitLineProfile entity) {
        // The dialog lists ProductSpec.productIds with the first one preselected.
        List<String> productids= Arrays.asList(ProductSpec.productIds);
        new MaterialDialog.Builder(getActivity())
                .title(R.string.product_selector_title)
                .items(productids)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The chosen label is stored as the product, then the still unsaved
                        // profile goes to the detail screen.
                        entity.product=text.toString();
                        openDetail(entity);
                        return false;
                    }
                })
                .positiveText(R.string.product_selector_action)
                .show();

    }


    public void openDetail(FitLineProfile entity) {
        Intent i = new Intent(getActivity(), ProfileDetailTabActivity.class);
        // The detail screen gets the id (null for a profile not yet saved), the product and the
        // fragment's componentRef.
        i.putExtra("id", entity.getId());
        i.putExtra("product", entity.product);
        i.putExtra("componentId",componentRef);
        getActivity().startActivity(i);
    }


    @Override
    public void onCreateOptionsMenu( Menu menu,  MenuInflater inflater) {
        inflater.inflate(R.menu.pm_list_actionbar, menu);
        searchItem = menu.findItem(R.id.pm_menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        final SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHint("...");
        searchAutoComplete.setTextColor(Color.WHITE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String newText) {
                // Clearing the search box restores the full list at once; typed text is only
                // remembered here and is applied when the query is submitted.
                if (newText == null || newText.length() == 0) {
                    adapter.filter(null);
                }
                // Stored even when not submitted, so the next onResume filters by whatever text is
                // in the box.
                filter=newText;
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                adapter.filter(query);
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void checkIfEmpty() {
        // Empty means the current filter left no rows, not only that no profiles are stored, so a
        // search with no match also shows the intro page.
        if(adapter.getCount()==0) {
            // List empty, show infopage
            webView.setVisibility(View.VISIBLE);
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // The web view is configured from the active network info before loading, with this
            // fragment passed as its container.
            WebViewCofigurer.configureWebView(networkInfo,application,getActivity(),this,false,false);
            webView.loadUrl(application.getAppCDNRootUrl() + "/html/Experience_Intro.html");
        }else {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHideCustomView() {

    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public List<String> getContextCookies() {
        return null;
    }

    @Override
    public int getRequestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

}
