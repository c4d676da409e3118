package com.dornezo.theclub;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.dornezo.theclub.data.Promo;
import com.dornezo.theclub.data.Tenant;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.util.FavoriteHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A store of the directory: its logo, categories, phone, place in the mall, website and current
 * sales and events, with the store kept among the favorites as a "Tenant".
 */
public class TenantDetailActivity extends SherlockActivity {

	private boolean mMapBoxClicked;
	private Venue mVenue;
	private Tenant mTenant;
	private HashMap<Integer, String> mFavorites;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mVenue = TheClubApplication.getCurrentVenue();
		mTenant = Tenant.getTenantById(getIntent().getIntExtra("torraro_place_id", 0));

		setContentView(R.layout.tenant_detail);
		getSupportActionBar().setTitle(String.format("At %s", mVenue.getName()));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		((TextView) findViewById(R.id.title)).setText(mTenant.getName());
		Picasso.with(getApplicationContext()).load(mTenant.getIconUrl()).placeholder(R.drawable.placeholder_img)
				.error(R.drawable.placeholder_img).into((ImageView) findViewById(R.id.logo));
		((TextView) findViewById(R.id.info)).setText(mTenant.getCategoriesString());

		TextView phone = (TextView) findViewById(R.id.phone);
		phone.setText(mTenant.getPhoneNumber());
		phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTenant.getPhoneNumber())));
			}
		});

		// The zone and floor box, in the zone's colors, opens the mall map once until the next resume.
		TextView mapbox = (TextView) findViewById(R.id.mapbox);
		mapbox.setText(mTenant.getMapButtonText());
		mapbox.setTextColor(mTenant.getZoneColor(true));
		mapbox.setBackgroundColor(mTenant.getZoneColor(false));
		mapbox.setCompoundDrawablesWithIntrinsicBounds(mTenant.getZoneResource(), 0, 0, 0);
		mapbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mMapBoxClicked) {
					mMapBoxClicked = true;
					startActivity(new Intent(getApplicationContext(), VenueMapActivity.class));
				}
			}
		});

		TextView website = (TextView) findViewById(R.id.website);
		final String url = mTenant.getOverrideUrl();
		if (url != null && url.length() > 0) {
			website.setText(url);
			website.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		} else {
			website.setVisibility(View.GONE);
		}

		// The store's current sales, then its events, one row each opening its detail.
		ViewGroup promos = (ViewGroup) findViewById(R.id.promos);
		List<Promo> promoList = new ArrayList<Promo>(mTenant.getSales());
		promoList.addAll(mTenant.getEvents());
		for (final Promo promo : promoList) {
			TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, promos, false);
			row.setText(promo.getClass().getSimpleName() + ": " + promo.getShortDescription());
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), PromoDetailActivity.class);
					intent.putExtra("torraro_promotion_id", promo.getId());
					startActivity(intent);
				}
			});
			promos.addView(row);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_config_id));

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("title", mTenant.getName());
		articleParams.put("mall", mVenue.getName());
		FlurryAgent.logEvent("store", articleParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapBoxClicked = false;
		mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getId());
	}

	@Override
	protected void onPause() {
		super.onPause();
		FavoriteHelper.writeFavorites(getApplicationContext(), mFavorites, mVenue.getId());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.venue_detail, menu);
		menu.findItem(R.id.calendarMenuItem).setVisible(false);

		menu.findItem(R.id.shareMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, String.format("I'm using The Club for Android!"));
				intent.putExtra(Intent.EXTRA_TEXT, "Check it out on Facebook!!: http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID&sk=wall&filter=2");
				startActivity(Intent.createChooser(intent, "Share with..."));
				return true;
			}
		});

		menu.findItem(R.id.preferencesMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				startActivity(new Intent(getApplicationContext(), PreferencePaneActivity.class));
				return true;
			}
		});

		// The directory and the settings read the store's favorite entry by its value "Tenant".
		if (mFavorites == null) {
			mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getId());
		}
		MenuItem favItem = menu.findItem(R.id.favoritessMenuItem);
		showFavorite(favItem, FavoriteHelper.isFavorite(mFavorites, mTenant.getId()));
		favItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				boolean favorite = !FavoriteHelper.isFavorite(mFavorites, mTenant.getId());
				Toast.makeText(getApplicationContext(), mTenant.getName()
						+ (favorite ? " added to Favorites" : " removed from Favorites"), Toast.LENGTH_SHORT).show();
				showFavorite(item, favorite);
				FavoriteHelper.toggleFavorites(mFavorites, mTenant.getId(), "Tenant");
				FavoriteHelper.writeFavorites(getApplicationContext(), mFavorites, mVenue.getId());
				return true;
			}
		});
		return true;
	}

	private void showFavorite(MenuItem favItem, boolean favorite) {
		favItem.setIcon(favorite ? R.drawable.fav_icon_red : R.drawable.fav_icon);
		favItem.setTitle(favorite ? "Remove Favorite" : "Add Favorite");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
