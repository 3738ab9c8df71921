/*
 * Full-screen lock activity that keeps the screen on, hosts BoxLockedFragment and receives that
 * fragment's retry and Wi-Fi button calls. Lock status arrives in two ways: from a broadcast
 * received while the activity is started, or from LockStatusTask in requestApiLockInfo. A status
 * of 0 finishes the activity. A locked status runs updateAllInformation, which uses flags stored
 * in BoxStatusUtils to decide whether to start the data-collection, banner and lock-message tasks.
 * Every task subscription goes into one CompositeDisposable, which is created in onCreate and
 * disposed in onDestroy, and status and banner changes are broadcast to the launcher package.
 */
package com.android.boxlocking.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.boxlocking.R;
import com.android.boxlocking.model.DataCollectingApi;
import com.android.boxlocking.model.LockApi;
import com.android.boxlocking.model.ReturnLockMessageAPi;
import com.android.boxlocking.model.ReturnNotificationBannerAPi;
import com.android.boxlocking.serviceTasks.api.Connectivity;
import com.android.boxlocking.serviceTasks.callbacks.NetworkCallback;
import com.android.boxlocking.serviceTasks.tasks.DataCollectingTask;
import com.android.boxlocking.serviceTasks.tasks.LockStatusTask;
import com.android.boxlocking.serviceTasks.tasks.LockedMessageTask;
import com.android.boxlocking.serviceTasks.tasks.NotificationBannerTask;
import com.android.boxlocking.utils.BoxStatusUtils;
import com.android.boxlocking.utils.GetApiEndpoint;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class BoxLockedActivity extends WakefulActivity {

    private static String TAG = BoxLockedActivity.class.getSimpleName();
    /**
     * Holds the subscription of every network task started here, so that disposing it in onDestroy
     * cancels those still running.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * True only between onStart and onStop; it is static so other code can query it through
     * isVisible() without an instance.
     */
    private static boolean isVisible = false;

    /**
     * Registered in onStart and unregistered in onStop, so status broadcasts are acted on only
     * while the activity is started.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A missing extra defaults to 0 and therefore counts as unlocked and finishes the
            // activity; any nonzero value, such as 1, counts as locked and refreshes the shown
            // information.
            boolean locked = intent.getIntExtra("extra.int.lockedStatus", 0) != 0;
            if (!locked) {
                finish();
            }else {
                updateAllInformation();
            }
        }
    };

    /**
     * NO_HISTORY drops the activity from the back stack once the user leaves it, and NEW_TASK
     * allows it to be started from a non-activity context.
     */
    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, BoxLockedActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
    }


    /**
     * Left empty so that the back key cannot dismiss the lock screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;

        // When started with this extra set to true, lock status 1 is stored and sent to the
        // launcher at once, before any server reply.
        boolean isAlarmIntent = getIntent().getBooleanExtra("alarmIntent", false);
        if (isAlarmIntent) {
            BoxStatusUtils.setBoxLockedStatus(1,getContentResolver());
            updateLockedStatusOnLauncher(1);
        }
        registerReceiver(broadcastReceiver,new IntentFilter("com.lockedStatus.receiver"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public Fragment createFragment() {
        return BoxLockedFragment.newInstance();
    }

    /**
     * Each flag read from BoxStatusUtils enables its request only when it equals 1; any other
     * banner flag sends "noImage" to the launcher instead of an image URL.
     */
    private void updateAllInformation() {
        if (BoxStatusUtils.getBoxCollectingStatus() == 1) {
            // The eth0 address is normalised to uppercase hex without colons, for example
            // "aa:bb:cc:00:11:22" becomes "AABBCC001122"; every task in this class sends the
            // address in this form.
            new DataCollectingTask(getMacAddress("eth0").replace(":", "").toUpperCase().trim(),
                    Connectivity.getNetworkClass(this),
                    BoxStatusUtils.getInstalledApps(this),
                    Build.PRODUCT,
                    BoxStatusUtils.getILikeVersion(this)
                    , new NetworkCallback<DataCollectingApi>() {
                @Override
                public void onSubscribe(Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void returnResult(DataCollectingApi response) {

                }

                @Override
                public void returnError(String error) {

                }
            });
        }
        if (BoxStatusUtils.getNotificationBannerStatus() == 1) {
            new NotificationBannerTask(getMacAddress("eth0").replace(":", "").toUpperCase().trim(),
                    new NetworkCallback<ReturnNotificationBannerAPi>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void returnResult(ReturnNotificationBannerAPi response) {
                            // setPackage limits this broadcast to the launcher package, which
                            // receives the banner image URL.
                            Intent sendIntent = new Intent("com.banner.receiver");
                            sendIntent.putExtra("extra.string.bannerUrl.reach",response.getImageUrl());
                            sendIntent.setPackage("com.wetek.legacylauncher");
                            getApplicationContext().sendBroadcast(sendIntent);
                        }

                        @Override
                        public void returnError(String error) {

                        }
                    });
        }else {
            Intent sendIntent = new Intent("com.banner.receiver");
            sendIntent.putExtra("extra.string.bannerUrl.reach","noImage");
            sendIntent.setPackage("com.wetek.legacylauncher");
            getApplicationContext().sendBroadcast(sendIntent);
        }
        // The lock message is fetched only while the stored status says locked.
        if (BoxStatusUtils.getBoxLockedStatus() == 1) {
            requestMessage();
        }
    }

    @Override
    public void openWifiSettings() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Fetches the lock message and hands it to the fragment in fragment_container; the cast relies
     * on createFragment having placed a BoxLockedFragment there.
     */
    private void requestMessage() {
        String macAddress = getMacAddress("eth0").replace(":", "").toUpperCase().trim();
        new LockedMessageTask(macAddress, new NetworkCallback<ReturnLockMessageAPi>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void returnResult(ReturnLockMessageAPi response) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                ((BoxLockedFragment) fragment).updateMessageInformation(response);
            }

            @Override
            public void returnError(String error) {

            }
        });
    }

    /**
     * Reads the interface's sysfs address file and trims its trailing newline; if the read throws
     * IOException, it falls back to GetApiEndpoint.getMacAddressFallback for eth0.
     */
    private static String getMacAddress(String interfaceName) {
        try {
            File file = new File(String.format("/sys/class/net/%s/address", interfaceName));
            String macAddress = FileUtils.readFileToString(file, "UTF-8");
            return macAddress.trim();
        } catch (IOException e) {
            Log.e(TAG, "Cannot read mac address for " + interfaceName + ", getting with fallback method.");
            return GetApiEndpoint.getMacAddressFallback("eth0");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dispose();
    }

    /**
     * The isDisposed check avoids disposing a container that is already disposed; the null check
     * covers a destroy without a prior onCreate.
     */
    private void dispose() {
        if (compositeDisposable != null) {
            if (!compositeDisposable.isDisposed()) {
                compositeDisposable.dispose();
            }
        }
    }

    /**
     * Disposables are ignored while compositeDisposable is still null, that is, before onCreate
     * has run.
     */
    public void addDisposable(Disposable disposable) {
        if (compositeDisposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Runs when the fragment's retry button is pressed. A non-null response clears the failed
     * timestamp, stores the lock status and broadcasts it (a status of 0 finishes the activity),
     * stores the collection and banner flags, and then refreshes all information from those newly
     * stored flags.
     */
    @Override
    public void requestApiLockInfo() {
        String macAddress = getMacAddress("eth0").replace(":", "").toUpperCase().trim();
        new LockStatusTask(macAddress, new NetworkCallback<LockApi>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);

            }

            @Override
            public void returnResult(LockApi response) {
                if (response != null) {
                    BoxStatusUtils.setFailedTimeStamp(0L,getApplicationContext());
                    BoxStatusUtils.setBoxLockedStatus(response.getLocked(),getContentResolver());
                    broadcastLockedStatus(response.getLocked());
                    BoxStatusUtils.setBoxCollectingStatus(response.getDataCollection());
                    BoxStatusUtils.setNotificationBannerStatus(response.getBanner());
                    updateAllInformation();
                    if (response.getDataCollection() == 1) {
                        new DataCollectingTask(getMacAddress("eth0").replace(":", "").toUpperCase().trim(),
                                Connectivity.getNetworkClass(getApplicationContext()),
                                BoxStatusUtils.getInstalledApps(getApplicationContext()),
                                Build.PRODUCT,
                                BoxStatusUtils.getILikeVersion(getApplicationContext())
                                , new NetworkCallback<DataCollectingApi>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void returnResult(DataCollectingApi response) {

                            }

                            @Override
                            public void returnError(String error) {

                            }
                        });
                    }
                    if (BoxStatusUtils.getNotificationBannerStatus() == 1) {
                        new NotificationBannerTask(getMacAddress("eth0").replace(":", "").toUpperCase().trim(),
                                new NetworkCallback<ReturnNotificationBannerAPi>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        addDisposable(d);
                                    }

                                    @Override
                                    public void returnResult(ReturnNotificationBannerAPi response) {
                                        Intent sendIntent = new Intent("com.banner.receiver");
                                        sendIntent.putExtra("extra.string.bannerUrl.reach",response.getImageUrl());
                                        sendIntent.setPackage("com.wetek.legacylauncher");
                                        getApplicationContext().sendBroadcast(sendIntent);
                                    }

                                    @Override
                                    public void returnError(String error) {

                                    }
                                });
                    }else {
                        Intent sendIntent = new Intent("com.banner.receiver");
                        sendIntent.putExtra("extra.string.bannerUrl.reach","noImage");
                        sendIntent.setPackage("com.wetek.legacylauncher");
                        getApplicationContext().sendBroadcast(sendIntent);
                    }
                }else {
                    // With no response body, the last stored status is broadcast again, so the
                    // launcher and this activity act on the last known value.
                    broadcastLockedStatus(BoxStatusUtils.getBoxLockedStatus());
                }
            }

            @Override
            public void returnError(String error) {
                Log.e(TAG,error);
                // Errors are handled in the same way as a null response: the stored status is
                // rebroadcast, and a stored 0 still closes the lock screen.
                broadcastLockedStatus(BoxStatusUtils.getBoxLockedStatus());
            }
        });
    }

    /**
     * Notifies the launcher first and then closes this activity if the status means unlocked.
     */
    private void broadcastLockedStatus(int status) {
        updateLockedStatusOnLauncher(status);
        updateLockedStatusOnLockedActivity(status);
    }

    private void updateLockedStatusOnLauncher(int status) {
        // Uses the same action as this activity's own receiver, but setPackage delivers it only to
        // the launcher package.
        Intent sendIntent = new Intent("com.lockedStatus.receiver");
        sendIntent.putExtra("extra.int.lockedStatus",status);
        sendIntent.setPackage("com.wetek.legacylauncher");
        getApplicationContext().sendBroadcast(sendIntent);
    }

    private void updateLockedStatusOnLockedActivity(int status) {
        // Only 0 means unlocked, which matches the receiver's nonzero test for locked.
        if (status == 0) {
            finish();
        }
    }

    public static boolean isVisible() {
        return isVisible;
    }
}
