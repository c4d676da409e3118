/*
 * Requests the location details for one property and saves them in the local database on the
 * background thread. The saved data covers the current venue's detail fields, the tenant list with
 * its food flags, the movies, the sales, the events and the home-screen icon settings. execute
 * builds the request and the parent task fetches and parses the JSON object. doInBackground then
 * saves each section in a fixed order inside one SQLite transaction and passes the same object on
 * as the result. Sales and events are compared with stored rows so that only new or changed ones
 * are written, and the application's new-sales and new-events flags are raised when any are.
 */
package com.dornezo.theclub.data.tasks;

import android.database.sqlite.SQLiteDatabase;

import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.DynamicHomeButton;
import com.dornezo.theclub.data.Event;
import com.dornezo.theclub.data.Movie;
import com.dornezo.theclub.data.Sale;
import com.dornezo.theclub.data.Tenant;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.data.json.JSONObjectTask;
import com.dornezo.theclub.data.json.JSONTaskParams;
import com.dornezo.theclub.data.util.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailTask extends JSONObjectTask {

    /**
     * Sends action location_info with the given property id; the map has no URLBase entry.
     */
    public void execute(String propertyId) {
        // add property id
        HashMap<String, String> params = new HashMap<>();
        params.put("property_id", propertyId);
        params.put("action", "location_info");
        JSONTaskParams taskParams = new JSONTaskParams(params, TheClubApplication.getContext());
        super.execute(taskParams);
    }

    @Override
    protected JSONObject doInBackground(JSONTaskParams... params) {
        JSONObject detailsObject = super.doInBackground(params);
        // The whole save is one transaction, so a missing key or a failed database call part-way
        // leaves the stored details as they were, not half rewritten.
        SQLiteDatabase db = TheClubApplication.getInstance().getDatabaseHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // All DAOs come from the same helper that opened the transaction above.
            DatabaseHelper helper = TheClubApplication.getInstance().getDatabaseHelper();
            Dao<Tenant, String> tenantsDao = helper.getDao(Tenant.class);
            Dao<Venue, String> venueDao = helper.getDao(Venue.class);
            Dao<Event, String> eventDao = helper.getDao(Event.class);
            Dao<Movie, String> movieDao = helper.getDao(Movie.class);
            Dao<Sale, String> saleDao = helper.getDao(Sale.class);
            Dao<DynamicHomeButton, String> dynamicHomeButtonDao = helper.getDao(DynamicHomeButton.class);

            // save venue details
            Venue venue = TheClubApplication.getCurrentVenue();
            // The current venue's row is updated in place from the fetched object, not deleted and
            // recreated.
            venue.addDetail(detailsObject);
            venueDao.update(venue);

            // save shops
            List<Tenant> originalEntries = Tenant.getTenants(TheClubApplication.getCurrentPropertyId());
            tenantsDao.delete(originalEntries);
            JSONArray shopsArray = detailsObject.getJSONArray("tenants");
            List<Tenant> shopsList = new ArrayList<Tenant>();
            for (int i = 0; i < shopsArray.length(); i++) {
                Tenant tenant = new Tenant(shopsArray.getJSONObject(i));
                shopsList.add(tenant);
            }

            DatabaseHelper.createOrUpdateRecords(tenantsDao, shopsList);

            // mark food tenants
            JSONArray foodArray = detailsObject.getJSONArray("food");
            shopsList = new ArrayList<Tenant>();
            for (int i = 0; i < foodArray.length(); i++) {
                JSONObject obj = foodArray.getJSONObject(i);
                Tenant tenant = Tenant.getTenantById(obj.getInt("tenant_id"));
                tenant.setIsFood(true);
                shopsList.add(tenant);
            }

            DatabaseHelper.createOrUpdateRecords(tenantsDao, shopsList);

            // save movies
            List<Movie> originalMovies = movieDao.queryForAll();
            movieDao.delete(originalMovies);
            JSONArray movieArray = detailsObject.getJSONArray("movies");
            List<Movie> movieList = new ArrayList<Movie>();
            for (int i = 0; i < movieArray.length(); i++) {
                Movie movie = new Movie(movieArray.getJSONObject(i));
                movieList.add(movie);
            }

            DatabaseHelper.createOrUpdateRecords(movieDao, movieList);

            // save sales
            JSONArray salesArray = detailsObject.getJSONArray("sales");
            List<Sale> salesList = new ArrayList<Sale>();
            // Each fetched sale is compared with the stored sale of the same id. An equal one is
            // left out of the write list. A changed one replaces the stored row and a new one is
            // added, both marked "true" and raising the new-sales flag. For example, three fetched
            // sales of which two match stored rows write just one row. Stored sales whose ids are
            // absent from the response are not deleted here.
            for (int i = 0; i < salesArray.length(); i++) {
                Sale sale = new Sale(salesArray.getJSONObject(i));
                Sale dbSale = Sale.getSaleById(sale.getId());
                if (dbSale != null && dbSale.equals(sale)) {
                    dbSale.mNewSale = "false";
                } else {
                    if (dbSale != null) {
                        saleDao.delete(dbSale);
                        TheClubApplication.setNewSales(true);
                        sale.mNewSale = "true";
                    } else {
                        sale.mNewSale = "true";
                        TheClubApplication.setNewSales(true);
                    }

                    salesList.add(sale);
                }
            }

            DatabaseHelper.createOrUpdateRecords(saleDao, salesList);

            // save events
            JSONArray eventsArray = detailsObject.getJSONArray("events");
            List<Event> eventList = new ArrayList<Event>();
            for (int i = 0; i < eventsArray.length(); i++) {
                Event event = new Event(eventsArray.getJSONObject(i));
                Event dbEvent = Event.getEventById(event.getId());
                if (dbEvent != null && dbEvent.equals(event)) {
                    event.mNewEvent = "false";
                } else {
                    if (dbEvent != null) {
                        eventDao.delete(dbEvent);
                        TheClubApplication.setNewEvents(true);
                        event.mNewEvent = "true";
                    } else {
                        event.mNewEvent = "true";
                        TheClubApplication.setNewEvents(true);
                    }
                    eventList.add(event);
                }

            }

            DatabaseHelper.createOrUpdateRecords(eventDao, eventList);

            // save  DynamicHomeButton
            JSONObject dynamicHomeButtonObject = detailsObject.getJSONObject("icons");
            List<DynamicHomeButton> dynamicHomeButtonList = new ArrayList<DynamicHomeButton>();
            DynamicHomeButton dynButton = new DynamicHomeButton(dynamicHomeButtonObject);
            DynamicHomeButton.getDynamicButtonById(dynButton.getmPropertyId());

            dynamicHomeButtonList.add(dynButton);

            if (dynamicHomeButtonList.size() > 0)
                DatabaseHelper.createOrUpdateRecords(dynamicHomeButtonDao, dynamicHomeButtonList);

            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // Paired with beginTransaction on every path; with setTransactionSuccessful skipped by
            // an exception, this ends the transaction without keeping its writes.
            db.endTransaction();
        }
        // The fetched object is returned whether or not the save succeeded, so the result alone
        // does not show that the database was left unchanged.
        return detailsObject;
    }
}
