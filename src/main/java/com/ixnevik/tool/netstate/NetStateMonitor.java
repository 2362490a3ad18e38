/*
 * Tracks whether the device is connected and which network type it uses, and tells subscribed
 * listeners when either changes. start must run first: it stores the context, takes the current
 * connected state from the active network, and subscribes to ReactiveNetwork on io threads. Each
 * connectivity event is compared with the stored state and type separately, updating each and
 * notifying listeners of whichever differs. isConnected queries the active network directly
 * instead of reading the stored fields.
 */
package com.ixnevik.tool.netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.pwittchen.reactivenetwork.library.Connectivity;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;
import com.ixnevik.tool.sync.SyncLinkedList;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NetStateMonitor {

    /**
     * unsubscribe removes a listener through StateSubscription.equals, which compares ids.
     */
    private static SyncLinkedList<StateSubscription> listeners = new SyncLinkedList<>();

    public static NetworkInfo.State state;
    /**
     * Null until the first connectivity event, since start sets only state, so the first event
     * always triggers onTypeChange.
     */
    public static StateChange.NetType type;


    private static Context context;
    private static ConnectivityManager connectivityManager;

    /**
     * 记录当前网络状态并开始监听网络变化
     */
    public static void start(Context context) {

        NetStateMonitor.context = context;

        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Only CONNECTED or DISCONNECTED is stored here, so the first event reports a change only
        // if its state differs from that value.
        if (networkInfo != null && networkInfo.isAvailable()) {
            state = NetworkInfo.State.CONNECTED;
        } else {
            state = NetworkInfo.State.DISCONNECTED;
        }

        ReactiveNetwork.observeNetworkConnectivity(NetStateMonitor.context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Connectivity>() {
                    @Override
                    public void call(Connectivity networkEvent) {
                        // Listeners are told only when the value differs from the stored state.
                        // Each listener is called asynchronously on io threads.
                        // Each change goes out as it was, to the listeners of that moment.
                        if (networkEvent.getState() != state) {
                            final NetworkInfo.State changed = state = networkEvent.getState();
                            Observable.from(new ArrayList<>(listeners)).subscribeOn(Schedulers.io()).subscribe(new Action1<StateSubscription>() {
                                @Override
                                public void call(StateSubscription stateSubscription) {
                                    stateSubscription.listener.onConnectedChange(changed);
                                }
                            });
                        }

                        StateChange.NetType tempType;
                        // TYPE_WIFI maps to wifi, TYPE_MOBILE maps to gprs, and every other type
                        // maps to none.
                        switch (networkEvent.getType()) {
                            case ConnectivityManager.TYPE_WIFI:
                                tempType = StateChange.NetType.wifi;
                                break;
                            case ConnectivityManager.TYPE_MOBILE:
                                tempType = StateChange.NetType.gprs;
                                break;
                            default:
                                tempType = StateChange.NetType.none;
                                break;
                        }
                        // Type is checked even when state did not change, so one event can notify
                        // listeners of a state change, a type change, both or neither.
                        if (tempType != type) {
                            final StateChange.NetType changedType = type = tempType;
                            Observable.from(new ArrayList<>(listeners)).subscribeOn(Schedulers.io()).subscribe(new Action1<StateSubscription>() {
                                @Override
                                public void call(StateSubscription stateSubscription) {
                                    stateSubscription.listener.onTypeChange(changedType);
                                }
                            });
                        }
                    }
                });
    }

    public static boolean isConnected() {

        // Returns false until start has stored a context.
        if (context == null) {
            return false;
        }

        if (connectivityManager == null) {
            // Reuses the manager from start, or looks it up when start has not set one.
            connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    public static synchronized StateSubscription subscribe(StateChange stateChange) {

        // The caller must keep the returned subscription in order to stop listening, because the
        // StateChange itself cannot be removed.
        StateSubscription subscription = new StateSubscription(stateChange) {
            @Override
            public void unsubscribe() {
                listeners.remove(this);
            }
        };

        listeners.add(subscription);

        return subscription;

    }

}
