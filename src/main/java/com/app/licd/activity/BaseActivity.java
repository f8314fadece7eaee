/*
 * Wires in-app billing, install tracking and crash reporting into its subclasses, and holds
 * analytics category, action and label strings for them. setUpInapp starts the billing helper
 * asynchronously; once setup succeeds it queries the inventory. The inventory listener records
 * premium status and updates the store database for the item number last passed to
 * onUpgradeAppButtonClicked. onUpgradeAppButtonClicked maps that number to a product ID and
 * launches the purchase flow. Its listener either upgrades to premium and restarts at the splash
 * screen, or calls the refresh hook. Busy state is reported through the registered
 * OnValuePickerListener, and purchase results reach the helper through onActivityResult.
 */
package com.app.licd.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.app.licd.extras.Constants;
import com.app.licd.extras.LeastICouldDoPreferences;
import com.app.licd.utils.IabHelper;
import com.app.licd.utils.IabResult;
import com.app.licd.utils.Inventory;
import com.app.licd.utils.Purchase;
import com.bugsense.trace.BugSenseHandler;
import com.mobileapptracker.MobileAppTracker;

public class BaseActivity extends FragmentActivity implements Constants, AdListener {

	boolean checkLayout;

	private String mActivityName, mCategory, mAction, mLabel;

	/**
	 * Callback through which setWaitScreen reports busy state, always with requester "setui", the
	 * on/off flag and tag 0.
	 */
	public interface OnValuePickerListener {
		void onValuePick(String requester, boolean flag, int tag);
	}

	public void setActivityName(String activityName) {
		mActivityName = activityName;
	}

	public String getActivityName() {
		return mActivityName;
	}

	public void setCategory(String category) {
		mCategory = category;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setAction(String action) {
		mAction = action;
	}

	public String getAction() {
		return mAction;
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	public String getLabel() {
		return mLabel;
	}

	/**
	 * Must be set through setOnValuePickListener before any billing step runs, since setWaitScreen
	 * calls it without a null check.
	 */
	OnValuePickerListener mValuePickerListener;

	public void setOnValuePickListener(OnValuePickerListener listener) {
		mValuePickerListener = listener;
	}

	/**
	 * Premium flag, set by the inventory query or by a successful full-version purchase, and
	 * copied to preferences by updateUi.
	 */
	boolean mIsPremium = false;
	boolean mWait = false;

	// inapp purchase------------------------------------------------------------//

	/**
	 * For inapp billing
	 */
	IabHelper mHelper;

	/**
	 * Call before onUpgradeAppButtonClicked, which uses mHelper without checking it; setup and the
	 * inventory query that follows both finish on callbacks, not before this method returns.
	 */
	public void setUpInapp() {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY"; // Application Licence Key

		// Create the helper, passing it our context and the public key to verify signatures with
		Log.d("leasticoulddo", "Creating IAB helper.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d("leasticoulddo", "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("leasticoulddo", "Setup finished.");

				// On setup failure the user sees an error dialog and no inventory query is made,
				// so the wait screen is never turned on.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d("leasticoulddo", "Setup successful. Querying inventory.");
				// Turned off again by the inventory listener on both its failure and success
				// paths.
				setWaitScreen(true);
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

	}

	/**
	 * Verifies the developer payload of a purchase. The payload is not
	 * checked; every purchase is accepted.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Cleared first, so every outcome below leaves the wait screen off.
			setWaitScreen(false);
			Log.d("leasticoulddo", "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {

				// Failures other than response -1005 still call the refresh hook; every failure
				// then calls flagEndAsync on the helper before returning.
				if (result.getResponse() != -1005) {
					purchaseFinishedrefreshItemList();
				}
				mHelper.flagEndAsync();
				return;
			} else if (!verifyDeveloperPayload(purchase)) {
				System.out.println("-----Comes In PayLoad------");
				complain("Error purchasing. Authenticity verification failed.");
				setWaitScreen(false);
				return;
			} else {
				Log.d("leasticoulddo", "Purchase successful.");
				System.out.println("-----Goes Ahead------");
				
				// Full-version purchase: premium is set, the analytics fields are filled, the flag
				// is saved with a toast, and the app restarts at the splash screen.
				if (purchase.getSku().equals("com.app.licd.fullversion")) {
					Log.d("leasticoulddo", "Purchase is premium upgrade. Congratulating user.");
					alert("Thank you for upgrading to premium!");
					mIsPremium = true;
					BaseActivity.this.setCategory("InApp Purchase UI - Android");
					BaseActivity.this.setAction("Premium upgraded");
					BaseActivity.this.setLabel("Premium upgraded");
					
					updateUi(1);
					setWaitScreen(false);
					restartToHomeScreen();
				} else if (purchase.getSku().equals("com.app.licd.book1") || purchase.getSku().equals("com.app.licd.book2")
						|| purchase.getSku().equals("com.app.licd.book3") || purchase.getSku().equals("com.app.licd.book4")
						|| purchase.getSku().equals("com.app.licd.book5") || purchase.getSku().equals("com.app.licd.book6")
						|| purchase.getSku().equals("com.app.licd.book7") || purchase.getSku().equals("com.app.licd.book8")) {
					// Any of the eight book IDs refreshes the list through the subclass hook; any
					// other product ID, such as video1, gets no further handling here.
					purchaseFinishedrefreshItemList();

					mHelper.flagEndAsync();

				}
			}

		}
	};

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Built with new only to call updateStoreDatabaseForPurchasedItem; it is not started
			// as an activity.
			StoreActivity store = new StoreActivity();
			Log.d("leasticoulddo", "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				setWaitScreen(false);
				return;
			}

			Log.d("leasticoulddo", "Query inventory was successful.");

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase("com.app.licd.fullversion");
			// A missing premium purchase leaves mIsPremium false, but the preference is only
			// written when it is true, so a saved premium flag is not cleared here.
			mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			if (mIsPremium) {
				LeastICouldDoPreferences.setPremiumShip(BaseActivity.this, mIsPremium);
				mobileAppTracker.trackAction("purchase", 0.99, "USD");
			}
			Log.d("leasticoulddo", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			// onUpgradeButtonClickedFrom picks the single extra item to check: 1 to 8 are books
			// tracked at 5.99 USD and 9 is video1 at 1.99 USD. Any other value, including the
			// initial 0, checks nothing more. Each owned item passes the same number to the store
			// database.
			switch (onUpgradeButtonClickedFrom) {

			case 1:
				Purchase book1Purchase = inventory.getPurchase("com.app.licd.book1");
				boolean book1 = (book1Purchase != null && verifyDeveloperPayload(book1Purchase));
				if (book1) {
					mobileAppTracker.trackAction("purchase", 5.99, "USD");
					store.updateStoreDatabaseForPurchasedItem(onUpgradeButtonClickedFrom);
				}
				break;

			case 2:
				Purchase book2Purchase = inventory.getPurchase("com.app.licd.book2");
				boolean book2 = (book2Purchase != null && verifyDeveloperPayload(book2Purchase));
				if (book2) {
					mobileAppTracker.trackAction("purchase", 5.99, "USD");
					store.updateStoreDatabaseForPurchasedItem(onUpgradeButtonClickedFrom);
				}
				break;

			case 3:
				Purchase book3Purchase = inventory.getPurchase("com.app.licd.book3");
				boolean book3 = (book3Purchase != null && verifyDeveloperPayload(book3Purchase));
				if (book3) {
					mobileAppTracker.trackAction("purchase", 5.99, "USD");
					store.updateStoreDatabaseForPurchasedItem(onUpgradeButtonClickedFrom);
				}
				break;

			case 4:
				Purchase book4Purchase = inventory.getPurchase("com.app.licd.book4");
				boolean book4 = (book4Purchase != null && verifyDeveloperPayload(book4Purchase));
				if (book4) {
					mobileAppTracker.trackAction("purchase", 5.99, "USD");
					store.updateStoreDatabaseForPurchasedItem(onUpgradeButtonClickedFrom);
				}
				break;

			case 5:
				Purchase book5Purchase = inventory.getPurchase("com.app.licd.book5");
				boolean book5 = (book5Purchase != null && verifyDeveloperPayload(book5Purchase));
				if (book5) {
					mobileAppTracker.trackAction("purchase", 5.99, "USD");
					store.updateStoreDatabaseForPurchasedItem(onUpgradeButtonClickedFrom);
				}
				break;

			case 6:
				Purchase book6Purchase = inventory.getPurchase("com.app.licd.book6");
				boolean book6 = (book6Purchase != null && verifyDeveloperPayload(book6Purchase));
				if (book6) {
					mobileAppTracker.trackAction("purchase", 5.99, "USD");
					store.updateStoreDatabaseForPurchasedItem(onUpgradeButtonClickedFrom);
				}
				break;

			case 7:
				Purchase book7Purchase = inventory.getPurchase("com.app.licd.book7");
				boolean book7 = (book7Purchase != null && verifyDeveloperPayload(book7Purchase));
				if (book7) {
					mobileAppTracker.trackAction("purchase", 5.99, "USD");
					store.updateStoreDatabaseForPurchasedItem(onUpgradeButtonClickedFrom);
				}
				break;

			case 8:
				Purchase book8Purchase = inventory.getPurchase("com.app.licd.book8");
				boolean book8 = (book8Purchase != null && verifyDeveloperPayload(book8Purchase));
				if (book8) {
					mobileAppTracker.trackAction("purchase", 5.99, "USD");
					store.updateStoreDatabaseForPurchasedItem(onUpgradeButtonClickedFrom);
				}
				break;
			
			case 9:
				Purchase video1Purchase = inventory.getPurchase("com.app.licd.video1");
				boolean video1 = (video1Purchase != null && verifyDeveloperPayload(video1Purchase));
				if (video1) {
					mobileAppTracker.trackAction("purchase", 1.99, "USD");
					store.updateStoreDatabaseForPurchasedItem(onUpgradeButtonClickedFrom);
				}
				break;

			default:
				break;
			}

			setWaitScreen(false);
			Log.d("leasticoulddo", "Initial inventory query finished; enabling main UI.");
		}
	};

	/** Hook for subclasses to refresh their item list after a purchase. */
	public void purchaseFinishedrefreshItemList() {

	}

	// -----------------------------------------------------------------------------//

	public MobileAppTracker mobileAppTracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialize the MobileAppTracker in onCreate
		mobileAppTracker = new MobileAppTracker(this, "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
		mobileAppTracker.trackInstall();
	}

	@Override
	protected void onStart() {
		// Starts the crash-reporting session each time the activity starts, before super.onStart.
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		super.onStart();
	}

	/**
	 * Item number from the last upgrade click, read later by the inventory listener.
	 */
	int onUpgradeButtonClickedFrom = 0;

	public void onUpgradeAppButtonClicked(int frag) {
		setWaitScreen(true);

		// Stored before launching so that a later inventory query checks the same item.
		onUpgradeButtonClickedFrom = frag;

		String payload = "";

		// Numbers map to product IDs: 1 to 8 to book1 to book8, 0 to video1 and 10 to fullversion,
		// all with request code 10001. Any other number launches nothing, and the wait screen
		// stays on.
		switch (frag) {
		case 1:
			mHelper.launchPurchaseFlow(this, "com.app.licd.book1", 10001, mPurchaseFinishedListener, payload);
			break;

		case 2:
			mHelper.launchPurchaseFlow(this, "com.app.licd.book2", 10001, mPurchaseFinishedListener, payload);
			break;

		case 3:
			mHelper.launchPurchaseFlow(this, "com.app.licd.book3", 10001, mPurchaseFinishedListener, payload);
			break;

		case 4:
			mHelper.launchPurchaseFlow(this, "com.app.licd.book4", 10001, mPurchaseFinishedListener, payload);
			break;

		case 5:
			mHelper.launchPurchaseFlow(this, "com.app.licd.book5", 10001, mPurchaseFinishedListener, payload);
			break;

		case 6:
			mHelper.launchPurchaseFlow(this, "com.app.licd.book6", 10001, mPurchaseFinishedListener, payload);
			break;

		case 7:
			mHelper.launchPurchaseFlow(this, "com.app.licd.book7", 10001, mPurchaseFinishedListener, payload);
			break;

		case 8:
			mHelper.launchPurchaseFlow(this, "com.app.licd.book8", 10001, mPurchaseFinishedListener, payload);
			break;
			
		case 0:
			mHelper.launchPurchaseFlow(this, "com.app.licd.video1", 10001, mPurchaseFinishedListener, payload);
			break;
			
		case 10:
			mHelper.launchPurchaseFlow(this, "com.app.licd.fullversion", 10001, mPurchaseFinishedListener, payload);
			break;

		default:
			break;
		}

	}

	private void restartToHomeScreen() {
		// Resets the latest strip ID to "No Entries" and returns to the splash screen;
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing splash instance in the
		// task.
		LeastICouldDoPreferences.setLatestStripId(BaseActivity.this, "No Entries");
		final Intent intent = new Intent(BaseActivity.this, SplashScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void updateUi(int data) {
		// The current premium flag is always saved; the toast appears only when premium.
		LeastICouldDoPreferences.setPremiumShip(BaseActivity.this, mIsPremium);

		if (mIsPremium)
			showToast("Account Fully Upgraded");
	}

	public void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("leasticoulddo", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Results go to the billing helper first; only results it reports as unhandled, or every
		// result once the helper has been destroyed, reach the superclass.
		if (mHelper != null) {
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {

				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("leasticoulddo", "onActivityResult handled by IABUtil.");
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	void setWaitScreen(boolean set) {

		// Throws if no OnValuePickerListener has been registered, so every billing callback
		// depends on that registration.
		mValuePickerListener.onValuePick("setui", set, 0);
	}

	void complain(String message) {

		// Logs at error level and shows the message in a dialog with an "Error: " prefix.
		Log.e("leasticoulddo", "**** knowQuo Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {

		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		// A null listener on the single OK button means tapping it just closes the dialog.
		bld.setNeutralButton("OK", null);

		bld.create().show();
	}

	/**
	 * The ad listener callbacks take no action here; subclasses can override them.
	 */
	@Override
	public void adClosed(Ad arg0, boolean arg1) {

	}

	@Override
	public void adLoadSucceeded(Ad arg0) {

	}

	@Override
	public void adShown(Ad arg0, boolean arg1) {

	}

	@Override
	public void noAdFound() {

	}

	@Override
	public void adClicked() {

	}

	/**
	 * Destroy the iab helper
	 */
	public void destroyHelper() {
		Log.d("leasticoulddo", "Destroying helper.");
		// Disposes the helper if present and then nulls it, so onActivityResult passes every later
		// result to the superclass and setUpInapp must run again before another purchase.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

}
