/*
 * Keeps the app's session, booking and fare values in one Application object that other components
 * reach by casting getApplicationContext(), as CustomAdapter does. Nearly every member is a plain
 * getter or setter with no checks and nothing saved to storage, so values last only while the
 * process lives. onCreate first sets the server address from a string resource, then seeds and
 * tracks the device position from the network and GPS providers. The latest fix is written into
 * the current latitude and longitude fields.
 */
package info.synergy.custapp.adapter;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import info.synergy.custapp.R;

/**
 * One instance exists per process, and Android creates it before any activity or adapter, so
 * onCreate has already run when CustomAdapter reads the server URL.
 */
public class ApplicationController extends Application {
	private String commandId;
	private String amount;
	private String dropLocation;
	private String address;
	private String dropLongitute;
	private String dropLatitute;
	private String pickupTime;
	private String dropTime;
	/**
	 * Written by setJobDistance and read by getDistance; this is separate from runningDistance.
	 */
	private String distance;
	private String pickupLocation;
	private String customerPhoneNo;
	private String password;
	private String customerName;
	private String serverUrl;
	private String commadNo;
	/**
	 * mailid and userID start as empty strings, while the other String fields stay null until they
	 * are set.
	 */
	private String mailid="";
	private String imei;
	private String pickupLatitute;
	private String pickupLongitute;
	private String userID="";

	private String nationality;
	private String pickAddress;
	private String dropAddress;
	private String vecType;
	
	private double calculatedFare;
	private long tripWatingTime;
	private double tripWaitingFare;
	private String runningDistance;

	private String jobType;
	private String ptime;
	
	/**
	 * Both coordinates read 0.0 until a cached or live fix arrives from the location listener.
	 */
	private double currentlatitude;
	private double currentlongituted;
	
	private float nightfare;
	private float totalFare;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// until login answers with the server's own address
		setServerUrl(getString(R.string.server_url));
		// Location permission must already be granted, or getLastKnownLocation and
		// requestLocationUpdates throw SecurityException here.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only position changes matter here; the status and provider callbacks are left empty on
		// purpose, and a disabled provider simply stops sending updates.
		LocationListener listener = new LocationListener() {
			public void onLocationChanged(Location location) {
				setCurrentlatitude(location.getLatitude());
				setCurrentlongitude(location.getLongitude());
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		// The network provider is handled first, then GPS. If both have a cached fix, the GPS one
		// is applied second and replaces the network values.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			// Gives the getters a usable position right away instead of 0.0, 0.0. This returns
			// null when a provider has no cached fix, so that provider is skipped until its first
			// live update.
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null) {
				listener.onLocationChanged(last);
			}
			// Updates come at most every 10000 ms and only after 10 m of movement. Because
			// onCreate runs on the main thread, the listener is called back on the main looper.
			locationManager.requestLocationUpdates(provider, 10000, 10, listener);
		}
	}
	
	public String getUserID() {
		return userID;
	}

	public void setUserID(String user_id) {
		this.userID = user_id;
	}

	public void setvechile(String vec){
		
		this.vecType=vec;
	}
	
	public String getvechile(){
		
		return this.vecType;
	}
	
	
	public String getPickAddress() {
		return pickAddress;
	}

	public void setPickAddress(String pickAddress) {
		this.pickAddress = pickAddress;
	}

	public String getDropAddress() {
		return dropAddress;
	}

	public void setDropAddress(String dropAddress) {
		this.dropAddress = dropAddress;
	}

	public String getnational() {
		return nationality;
	}

	public void setnational(String nationality) {
		this.nationality = nationality;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getMailid() {
		return mailid;
	}

	public void setMailid(String mailid) {
		this.mailid = mailid;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String server_url) {
		this.serverUrl = server_url;
	}

	public String getCommadNo() {
		return commadNo;
	}

	/**
	 * commadNo and commandId are separate fields, and neither setter changes the other.
	 */
	public void setCommadNo(String commadNo) {
		this.commadNo = commadNo;
	}

	public String getCommandId() {
		return commandId;
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	public String getpaswrd() {
		return password;
	}

	public void setpaswrd(String paswrd) {
		this.password = paswrd;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/**
	 * CustomAdapter calls toString() on this value when it builds the fare URL, so it must be set
	 * before the vehicle grid is displayed.
	 */
	public String getCustomerPhoneNo() {
		return customerPhoneNo;
	}

	public void setCustomerPhoneNo(String customerPhoneNo) {
		this.customerPhoneNo = customerPhoneNo;
	}

	public String getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}

	public String getPickupLocation() {
		return pickupLocation;
	}

	public void setPickupLocation(String pickupLocation) {
		this.pickupLocation = pickupLocation;
	}

	public String getDropLocation() {
		return dropLocation;
	}

	public void setDropLocation(String dropLocation) {
		this.dropLocation = dropLocation;
	}

	public void setJobDistance(String jobDistance) {
		this.distance = jobDistance;
	}

	public void setDropTime(String dropTime) {
		this.dropTime = dropTime;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDropTime() {
		return dropTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAddress(String address) {
		this.address = address;

	}

	public String getAddress() {
		return this.address;
	}

	public String getDistance() {
		return distance;
	}

	public String getPickupLatitute() {
		return pickupLatitute;
	}

	public void setPickupLatitute(String pickupLatitute) {
		this.pickupLatitute = pickupLatitute;
	}

	public String getPickupLongitute() {
		return pickupLongitute;
	}

	public void setPickupLongitute(String pickupLongitute) {
		this.pickupLongitute = pickupLongitute;
	}

	public String getDropLatitute() {
		return dropLatitute;
	}

	public void setDropLatitute(String dropLatitute) {
		this.dropLatitute = dropLatitute;
	}

	public String getDropLongitute() {
		return dropLongitute;
	}

	public void setDropLongitute(String dropLongitute) {
		this.dropLongitute = dropLongitute;
	}

	public void setTripWaitingTime(long tripWatingTime) {
		this.tripWatingTime = tripWatingTime;
	}

	public long getTripWaitingTime() {
		return tripWatingTime;
	}

	public void setCalculatedFare(double calculatedFare) {
		this.calculatedFare = calculatedFare;
	}

	public double getCalculatedFare() {
		return calculatedFare;
	}

	public void setRunningDistance(String distance) {
		this.runningDistance = distance;
	}

	public String getRunningDistance() {
		return runningDistance;
	}

	public void setTripWaitingFare(double mWatingFare) {
		this.tripWaitingFare = mWatingFare;
	}

	public double getTripWaitingFare() {
		return tripWaitingFare;
	}

	/**
	 * CustomAdapter stores "Auto", "HatchBack", "Sedan" or "Suv" here each time a vehicle cell is
	 * tapped.
	 */
	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getJobType() {
		return jobType;
	}

	public void setPicktime(String ptime) {
		this.ptime = ptime;
	}

	public String getPicktime() {
		return ptime;
	}

	/**
	 * Called from the location listener on the main thread, and also available to callers that
	 * want to set a position themselves.
	 */
	public void setCurrentlatitude(double latitude) {
		currentlatitude = latitude;
	}

	public double getCurrentlatitude() {
		return currentlatitude;
	}

	public void setCurrentlongitude(double longitude) {
		currentlongituted = longitude;
	}

	public double getCurrentlongitude() {
		return currentlongituted;
	}

	/**
	 * The night fare and total fare are floats, while the calculated fare and waiting fare are
	 * doubles.
	 */
	public void setnightfare(float nightfare) {
		this.nightfare = nightfare;
	}

	public float getnightfare() {
		return nightfare;
	}

	public void settotalfare(float totalfare) {
		this.totalFare = totalfare;
	}

	public float gettotalfare() {
		return totalFare;
	}
	
}
