/*
 * Shows a settings list in a RecyclerView and turns a tap on each row into an action: opening the
 * store listing, sharing the app, sending feedback mail, sending a song request, or picking the
 * app language. onViewCreated builds the store URLs, loads the row pairs from
 * AppUtilsKt.buildRateMenuItems, attaches SettingsAdapter and reads the default shared
 * preferences. Each row's view holder then reports its adapter position to onIndex through
 * IndexListener. Only the position gives a row its meaning, so the order of the built pairs must
 * match the cases in onIndex. Views are found through a per-fragment id cache that is emptied when
 * the view is destroyed.
 */
package com.calvinex.musicquiz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.andrognito.flashbar.Flashbar;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import com.calvinex.musicquiz.model.quiz2.FirebaseTask;
import com.calvinex.musicquiz.ui.callback.IndexListener;
import com.calvinex.musicquiz.ui.helper.AppUtilsKt;

import java.util.HashMap;
import java.util.List;

public final class SettingsFragment extends Fragment implements IndexListener {

    /**
     * Recipient list passed as EXTRA_EMAIL in both the share intent and the feedback intent.
     */
    private final String[] supportEmails = {"feedback@mail.example"};
    /**
     * Header and description text for each row, in display order; the adapter reads it on every
     * count and bind, so it must be set before the adapter is attached.
     */
    private List<Pair<String, String>> settingsPairs;
    private String marketUrl;
    private String webUrl;
    private SharedPreferences sharedPreferences;
    /**
     * Item checked in the language dialog; -1, used until a choice is saved, leaves no item
     * checked.
     */
    private int languageIndex = -1;
    /**
     * Raw map from a view id to the View found for it, created lazily by findCachedViewById.
     */
    private HashMap findViewCache;

    public static final List<Pair<String, String>> getSettingsPairs(SettingsFragment fragment) {
        return fragment.settingsPairs;
    }

    /**
     * Cached views belong to one view hierarchy, so they must be dropped when it is destroyed or a
     * recreated view would get stale, detached views back.
     */
    public void clearViewCache() {
        if (findViewCache != null) {
            findViewCache.clear();
        }
    }


    @Override
    public void onIndex(int index) {
        // The index is the tapped row's adapter position; a value outside 0 to 4, including -1
        // when the holder has no position, matches no case and does nothing.
        Intent intent;
        switch (index) {
            case 0:
                // Open the store app, falling back to the web page
                try {
                    Uri uri = Uri.parse(marketUrl);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Uri uri = Uri.parse(webUrl);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
            case 1:
                // Share text is the beat_me string, a newline, then the store web URL.
                String shareText = getContext().getString(R.string.beat_me) +
                        "\n" +
                        webUrl;
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, supportEmails);
                intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setType("text/plain");
                startActivity(intent);
                break;
            case 2:
                String subject = getContext().getString(R.string.app_name) + " feedback";
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to mail apps; the body is the device
                // info built by AppUtilsKt.buildDeviceInfo.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_EMAIL, supportEmails);
                intent.putExtra(Intent.EXTRA_TEXT, AppUtilsKt.buildDeviceInfo(getContext()));
                startActivity(intent);
                break;
            case 3:
                // The dialog is created before the button listener is set so the listener can
                // capture it and dismiss it after sending.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(R.layout.request_singer_song_layout, null, false);
                Button button = view.findViewById(R.id.send_button);
                EditText requestEditText = view.findViewById(R.id.mRequestEditText);
                AlertDialog alertDialog = builder.setView(view).create();
                button.setOnClickListener(v -> {
                    String request = requestEditText.getText().toString();
                    // The text is sent as typed, even when empty; the dialog then closes and a
                    // two-second Flashbar at the bottom confirms the request.
                    FirebaseTask.Companion.getInstance().requestSong(request);
                    alertDialog.dismiss();
                    FragmentActivity fragmentActivity = this.getActivity();
                    // Throws if the fragment is no longer attached to an activity when the button
                    // is pressed.
                    Intrinsics.checkExpressionValueIsNotNull(fragmentActivity, "activity!!");
                    Flashbar.Builder flashbar = new Flashbar.Builder(fragmentActivity).gravity(Flashbar.Gravity.BOTTOM).duration(2000L).title(getString(R.string.congrats))
                            .message(getString(R.string.request_sent)).enableSwipeToDismiss().backgroundDrawable(R.drawable.transition_seven).titleTypeface(ResourcesCompat.getFont(getContext(), R.font.montserrat_bold)).messageTypeface(ResourcesCompat.getFont(getContext(), R.font.montserrat));

                    flashbar.build().show();
                });
                alertDialog.show();
                break;
            case 4:
                AlertDialog.Builder languageDialogBuilder = new AlertDialog.Builder(getContext());
                // which is the index of the chosen entry in language_choices.
                DialogInterface.OnClickListener listener = (dialogInterface, which) -> {
                    // Starts from the stored locale, or "en" if none, so an index other than 0 or
                    // 1 writes the same value back. Example: choosing item 1 stores "tr" under
                    // default_locale and 1 under language_index, then the activity is recreated.
                    String defaultLocale = sharedPreferences.getString("default_locale", "en");
                    switch (which) {
                        case 0:
                            defaultLocale = "en";
                            break;
                        case 1:
                            defaultLocale = "tr";
                            break;
                    }

                    // Two editors each apply their own change; both writes are queued before the
                    // activity is recreated.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("default_locale", defaultLocale);
                    editor.apply();
                    languageIndex = which;
                    editor = sharedPreferences.edit();
                    editor.putInt("language_index", languageIndex);
                    editor.apply();
                    dialogInterface.dismiss();
                    // Recreate so the new locale is applied
                    getActivity().recreate();
                };

                // Passing languageIndex marks the previously saved choice as checked.
                languageDialogBuilder.setSingleChoiceItems(
                        R.array.language_choices,
                        languageIndex,
                        listener)
                        .show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws if the inflater is null.
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        StringBuilder builder = new StringBuilder().append("market://details?id=");
        Context context = this.getContext();
        // Each getContext result is checked again, and a null one throws, so this setup only runs
        // while the fragment is attached.
        if (context == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        marketUrl = builder.append(context.getPackageName()).toString();
        builder = new StringBuilder().append("https://play.google.com/store/apps/details?id=");
        context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        webUrl = builder.append(context.getPackageName()).toString();
        context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        // Pairs are loaded before the adapter is set below, because getItemCount reads them as
        // soon as the adapter is attached.
        settingsPairs = AppUtilsKt.buildRateMenuItems(context);
        // The lookup works here because getView already returns the root inflated in onCreateView;
        // the later lookups of the same id come from the cache.
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.setting_recycler_view);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "setting_recycler_view");
        context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ((RecyclerView) findCachedViewById(R.id.setting_recycler_view)).setHasFixedSize(true);
        recyclerView = (RecyclerView) findCachedViewById(R.id.setting_recycler_view);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "setting_recycler_view");
        recyclerView.setAdapter(new SettingsFragment.SettingsAdapter());

        context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }

        // Preferences are read last, since only the language dialog uses them and it can open only
        // after a row tap.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Intrinsics.checkExpressionValueIsNotNull(defaultSharedPreferences, "PreferenceManager.getDef…redPreferences(context!!)");
        sharedPreferences = defaultSharedPreferences;
        languageIndex = sharedPreferences.getInt("language_index", -1);
    }

    // Looks up a view in the fragment's root view, caching the result by id
    public View findCachedViewById(int id) {
        // The map is created on first use and again after nothing, since clearViewCache only
        // empties it.
        if (findViewCache == null) {
            findViewCache = new HashMap();
        }

        View view = (View) findViewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            // With no root view, as before onCreateView or after onDestroyView, null is returned
            // and nothing is cached.
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            findViewCache.put(id, view);
        }

        return view;
    }

    public final class SettingsAdapter extends RecyclerView.Adapter {
        /**
         * Taps are reported straight to the enclosing fragment.
         */
        private final IndexListener listener = SettingsFragment.this;

        public SettingsFragment.SettingsAdapter.SettingsViewHolder createItemHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            View view = LayoutInflater.from(getContext()).inflate(R.layout.settings_list_item, parent, false);
            return SettingsFragment.SettingsAdapter.this.new SettingsViewHolder(view);
        }

        public final IndexListener getListener() {
            return this.listener;
        }

        public void bindItemHolder(SettingsFragment.SettingsAdapter.SettingsViewHolder holder, int position) {
            Intrinsics.checkParameterIsNotNull(holder, "holder");
            // The position indexes directly into settingsPairs, so rows appear in list order.
            Pair<String, String> pair = SettingsFragment.getSettingsPairs(SettingsFragment.this).get(position);
            holder.bind(pair);
        }

        @Override
        public int getItemCount() {
            return SettingsFragment.getSettingsPairs(SettingsFragment.this).size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns SettingsViewHolder instances.
            bindItemHolder((SettingsFragment.SettingsAdapter.SettingsViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public final class SettingsViewHolder extends RecyclerView.ViewHolder {
            private TextView headerTextView;
            private TextView descriptionTextView;

            public final void bind(Pair<String, String> pair) {
                Intrinsics.checkParameterIsNotNull(pair, "pair");
                this.headerTextView.setText(pair.getFirst());
                this.descriptionTextView.setText(pair.getSecond());
                // The listener is replaced on each bind of a recycled holder, and it reads
                // getAdapterPosition at click time so it reports the row's current position, not
                // the one it was bound at.
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        SettingsFragment.SettingsAdapter.this.getListener().onIndex(SettingsFragment.SettingsAdapter.SettingsViewHolder.this.getAdapterPosition());
                    }
                });
            }

            public SettingsViewHolder(View itemView) {
                super(itemView);
                // Both text views are looked up once per holder; a missing id fails the null check
                // and throws.
                View foundView = this.itemView.findViewById(R.id.header_text_view);
                Intrinsics.checkExpressionValueIsNotNull(foundView, "itemView!!.findViewById(R.id.header_text_view)");
                this.headerTextView = (TextView) foundView;
                foundView = this.itemView.findViewById(R.id.description_text_view);
                Intrinsics.checkExpressionValueIsNotNull(foundView, "itemView!!.findViewById(\u2026id.description_text_view)");
                this.descriptionTextView = (TextView) foundView;
            }
        }
    }
}
