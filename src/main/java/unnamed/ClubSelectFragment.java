/*
 * Shows the wizard's clubs from the presenter in two views: a swipeable pager of clubs whose
 * serialTag is null, and a list of clubs that have one. Tapping a pager page reports that club to
 * the presenter, and the continue image calls the presenter's onContinue. A visibility LiveData
 * decides which of the two image views is shown. The pager page and the list's horizontal scroll
 * are saved into the fragment's arguments in onStop and read back in populateViews, so a rebuilt
 * view returns to where it was.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.R;

public abstract class ClubSelectFragment<SCREEN, NAVIGATOR extends DialogView> extends WizardStepFragment<SCREEN, NAVIGATOR> {

    /**
     * Pages over the clubs handed in; each page's view is its own key, added and removed through
     * instantiateItem and destroyItem.
     */
    public class ClubPagerAdapter extends PagerAdapter {

        public final List<Clock> clubs;
        public ClubPagerAdapter(final List<Clock> pairedClubs) {
            clubs = pairedClubs;
        }

        /**
         * Inflates one page, adds it to the container and returns the view as the page key;
         * isViewFromObject compares by identity, so the key must stay the view itself.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.remy_setup_club_primary_list_item, container, false);
            container.addView(view);
            final Clock club = clubs.get(position);

            // A club without a model shows the "model not set" title. Otherwise the name is the
            // formatted manufacturer name, a space and the model name, formatted again as a whole.
            if (club.model == null) {
                ((TextView) view.findViewById(R.id.club_name)).setText(new ClubNameFormatter(getContext(), getString(R.string.title_model_not_set)).format().build());
            } else {
                final String clubName = new ClubNameFormatter(getContext(), club.manufacturer.getName()).format().buildString() + " " + club.model.getName();
                ((TextView) view.findViewById(R.id.club_name)).setText(new ClubNameFormatter(getContext(), clubName).build());
            }

            ((TextView) view.findViewById(R.id.club_short_name)).setText(club.getShortName());
            view.setOnClickListener(v -> selectClub(club, v));
            return view;
        }

        private void selectClub(final Clock club, final View view) {
            presenter().onClubSelected(club);
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return clubs.size();
        }
    }

    /**
     * Lists clubs in a recycled row layout; a null entry keeps its row's space but hides it with
     * INVISIBLE.
     */
    public class ClubListAdapter extends BaseAdapter {
        public final List<Clock> items;

        public ClubListAdapter(final List<Clock> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Clock getItem(final int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A new row is inflated only when no recycled view is passed in, which is why
            // visibility is set in both branches below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.remy_setup_club_aditional_list_item, parent, false);
            }

            if (items.get(position) == null) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                final TextView shortNameText = convertView.findViewById(R.id.short_name);
                shortNameText.setText(items.get(position).getShortName());
            }

            return convertView;
        }
    }

    public RemySetupClubPairListBinding binding;

    /** The wizard's presenter, which holds the clubs. */
    private MedallionClubsPresenter<?> presenter() {
        return (MedallionClubsPresenter<?>) getPresenter();
    }

    private void updateVisibility(final Boolean visible) {
        // True hides image one and shows image two, which carries the continue click; false does
        // the reverse.
        binding.remyCircleImageViewOne.setVisibility(visible ? View.GONE : View.VISIBLE);
        binding.remyCircleImageViewTwo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
        binding = RemySetupClubPairListBinding.inflate(inflater, container, false);
        populateViews();

        return binding.getRoot();
    }

    public final void populateViews() {
        final List<Clock> clubs = presenter().getClubs();
        final List<Clock> pairedClubs = new ArrayList<>();
        final List<Clock> additionalClubs = new ArrayList<>();
        // A null first entry, drawn as an invisible row, leads the list of tagged clubs.
        additionalClubs.add(null);

        for (final Clock club : clubs) {
            if (club.serialTag != null) {
                additionalClubs.add(club);
            } else {
                pairedClubs.add(club);
            }
        }

        binding.viewPager.setAdapter(new ClubPagerAdapter(pairedClubs));
        int pos = getArguments().getInt("current_pos", 0);

        // A saved page past the end moves to the last page; an empty pager makes this -1.
        if (pos >= pairedClubs.size()) {
            pos = pairedClubs.size() - 1;
        }

        binding.viewPager.setCurrentItem(pos);
        binding.pairedTagsList.setAdapter(new ClubListAdapter(additionalClubs));
        // Restores the horizontal offset saved in onStop, or 0 when nothing was saved.
        binding.pairedTagsList.scrollTo(getArguments().getInt("current_paired_list_offset", 0), 0);
    }

    @Override
    public void onStop() {
        // Stores the two values that populateViews reads back when the view is built again.
        final Bundle args = getArguments();
        if (args != null) {
            args.putInt("current_pos", binding.viewPager.getCurrentItem());
            args.putInt("current_paired_list_offset", binding.pairedTagsList.getScrollX());
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observed with the view's lifecycle owner, so updates stop when the view is destroyed and
        // each new view registers its own observer.
        presenter().getVisibilityLiveData().observe(getViewLifecycleOwner(), this::updateVisibility);
        binding.remyCircleImageViewTwo.setOnClickListener(this::onContinueClicked);
        // Shows the presenter's club count as text.
        binding.txtClubName.setText(String.valueOf(presenter().getClubCount()));
    }

    private void onContinueClicked(final View v) {
        presenter().onContinue();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getTitle(final Context context) {
        return context.getString(R.string.title_select_clubs_caps);
    }
}
