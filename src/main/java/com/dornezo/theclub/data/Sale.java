/*
 * Represents a sale promotion stored as one ORMLite row, filled from a JSON object or by the ORM
 * through the no-argument constructor. Static queries load a property's sales, keeping only those
 * that end today or later, and getCursor turns a list into a one-column cursor of ids. The
 * new-sale flag is kept as text and read back through isNewPromo, and updatePromo saves changes to
 * the row. SQL errors are swallowed and leave null, false or an unchanged row.
 */
package com.dornezo.theclub.data;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.dornezo.theclub.TheClubApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Sale extends Promo {

	/**
	 * Primary key, taken from sale_id; it is also the value getCursor puts in each row.
	 */
	@DatabaseField(id = true)
	public String _id;
	@DatabaseField
	public String mContact;
	@DatabaseField
	public Date mEndDate;
	@DatabaseField
	public String mImageUrl;
	@DatabaseField
	public String mLocation;
	@DatabaseField
	public String mLongDescription;
	@DatabaseField
	public String mPropertyId;
	@DatabaseField
	public String mShortDescription;
	@DatabaseField
	public Date mStartDate;
	@DatabaseField
	public int mTenantId;
	@DatabaseField
	public String mTimes;
	/**
	 * Holds "true" or "false" as text, set through setNewPromoStatus; checkForNewSales matches the
	 * literal "true". The JSON constructor never sets it, and it takes no part in equals or
	 * hashCode.
	 */
	@DatabaseField
	public String mNewSale;

	/**
	 * Reads the fields in the order shown. A missing key or unparsable date throws at that field
	 * and the exception is swallowed, so earlier fields stay set and later ones keep their
	 * defaults. Dates must be yyyy-MM-dd.
	 */
	public Sale(JSONObject saleJson) {
		try {

			mContact = saleJson.getString("contact");
			mEndDate = PROMO_DATE_FORMAT.parse(saleJson.getString("end_date"));
			mImageUrl = saleJson.getString("image");
			mLocation = saleJson.getString("location");
			mLongDescription = saleJson.getString("long_desc");
			mPropertyId = saleJson.getString("property_id");
			_id = saleJson.getString("sale_id");
			mShortDescription = saleJson.getString("short_desc");
			mStartDate = PROMO_DATE_FORMAT.parse(saleJson.getString("start_date"));
			mTenantId = saleJson.getInt("tenant_id");
			mTimes = saleJson.getString("times");

		} catch (JSONException | ParseException e) {
		}
	}

	/**
	 * ORMLite uses this constructor to build instances when it reads rows.
	 */
	public Sale() {
	}

	/**
	 * Returns null when no row has that id or the query fails.
	 */
	public static Sale getSaleById(String saleId) {
		Sale sale = null;

		try {
			Dao<Sale, String> saleDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(Sale.class);
			sale = saleDao.queryForId(saleId);

		} catch (SQLException e) {
		}
		return sale;
	}

	/**
	 * True when at least one current sale of the property is flagged new; a failed query counts as
	 * none.
	 */
	public static boolean checkForNewSales(String propertyId) {
		List<Sale> salesList = null;
		try {
			Date todaysDate = new Date();
			Dao<Sale, String> saleDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(Sale.class);
			salesList = saleDao.queryBuilder().where().eq("mPropertyId", propertyId).and().ge("mEndDate", todaysDate)
					.and().eq("mNewSale", "true").query();
		} catch (SQLException e) {
		}

		return (salesList != null && salesList.size() > 0);
	}

	/**
	 * Returns the property's current sales sorted by tenant name, or null if the query fails. A
	 * tenant id of 0 or an unknown tenant sorts as an empty name, so such sales come first.
	 * Example: names "", "A" and "B" sort in that order.
	 */
	public static List<Sale> getSales(String propertyId) {
		List<Sale> salesList = null;
		try {
			Date todaysDate = new Date();
			Dao<Sale, String> saleDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(Sale.class);
			salesList = saleDao.queryBuilder().where().eq("mPropertyId", propertyId).and().ge("mEndDate", todaysDate)
					.query();
		} catch (SQLException e) {
		}
		if (salesList != null)
			Collections.sort(salesList, new Comparator<Sale>() {
				@Override
				public int compare(Sale sale, Sale sale2) {
					// Sort by tenant name
					String tenantName = "";
					String oTenantName = "";
					if (sale.getTenantId() != 0 && Tenant.getTenantById(sale.getTenantId()) != null) {
						Tenant tenant = Tenant.getTenantById(sale.getTenantId());
						if (tenant != null)
							tenantName = tenant.getName();
					}
					if (sale2.getTenantId() != 0 && Tenant.getTenantById(sale2.getTenantId()) != null) {
						Tenant oTenant = Tenant.getTenantById(sale2.getTenantId());
						if (oTenant != null)
							oTenantName = oTenant.getName();
					}
					return (tenantName.compareTo(oTenantName));
				}
			});
		return salesList;
	}

	/**
	 * Unlike the one-argument form, this narrows the result to one tenant and leaves it in query
	 * order.
	 */
	public static List<Sale> getSales(String propertyId, int tenantId) {
		List<Sale> salesList = null;
		try {
			Date todaysDate = new Date();
			Dao<Sale, String> saleDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(Sale.class);
			salesList = saleDao.queryBuilder().where().eq("mPropertyId", propertyId).and().eq("mTenantId", tenantId)
					.and().ge("mEndDate", todaysDate).query();
		} catch (SQLException e) {
		}
		return salesList;
	}

	/**
	 * Every element must be a Sale for the cast to work; the list size is passed as the cursor's
	 * initial capacity.
	 */
	public static Cursor getCursor(List<Promo> sales) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id" }, sales.size());
		for (int i = 0; i < sales.size(); i++) {
			cursor.addRow(new Object[] { ((Sale) sales.get(i)).getId() });
		}
		return cursor;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		Sale sale = (Sale) o;
		// Compares every stored field except mNewSale, so two copies that differ only in the new
		// flag are equal; all compared fields must be non-null.
		return _id.equals(sale._id) && mContact.equals(sale.mContact) && mEndDate.equals(sale.mEndDate)
				&& mImageUrl.equals(sale.mImageUrl) && mLocation.equals(sale.mLocation)
				&& mLongDescription.equals(sale.mLongDescription) && mPropertyId.equals(sale.mPropertyId)
				&& mShortDescription.equals(sale.mShortDescription) && mStartDate.equals(sale.mStartDate)
				&& mTimes.equals(sale.mTimes) && mTenantId == sale.mTenantId;
	}

	@Override
	public int hashCode() {
		// Mixes the same fields as equals with the usual multiply-by-31 step, so equal sales get
		// equal hashes.
		int result = _id.hashCode();
		result = 31 * result + mContact.hashCode();
		result = 31 * result + mEndDate.hashCode();
		result = 31 * result + mImageUrl.hashCode();
		result = 31 * result + mLocation.hashCode();
		result = 31 * result + mLongDescription.hashCode();
		result = 31 * result + mPropertyId.hashCode();
		result = 31 * result + mShortDescription.hashCode();
		result = 31 * result + mStartDate.hashCode();
		result = 31 * result + mTenantId;
		result = 31 * result + mTimes.hashCode();
		return result;
	}

	public String getContact() {
		return mContact;
	}

	@Override
	public String getShortDescription() {
		return mShortDescription;
	}

	@Override
	public String getLongDescription() {
		return mLongDescription;
	}

	@Override
	public Date getStartDate() {
		return mStartDate;
	}

	@Override
	public Date getEndDate() {
		return mEndDate;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public String getImageUrl() {
		return mImageUrl;
	}

	@Override
	public String getLocation() {
		return mLocation;
	}

	@Override
	public String getPropertyId() {
		return mPropertyId;
	}

	@Override
	public int getTenantId() {
		return mTenantId;
	}

	@Override
	public boolean isNewPromo() {
		// Boolean.valueOf gives true only for "true" in any letter case; null or any other text
		// gives false.
		return Boolean.valueOf(mNewSale);
	}

	@Override
	public void setNewPromoStatus(boolean isNew) {
		if (isNew)
			mNewSale = String.valueOf(true);
		else
			mNewSale = String.valueOf(false);
	}

	public String getTimes() {
		return mTimes;
	}

	public String getIsNewSale() {
		return mNewSale;
	}

	@Override
	public void updatePromo() {
		try {
			Dao<Sale, String> saleDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(Sale.class);
			saleDao.update(this);
		} catch (SQLException e) {
		}
	}

}
