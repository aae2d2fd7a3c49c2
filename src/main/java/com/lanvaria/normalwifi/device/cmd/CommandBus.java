/*
 * Passes device notifications to observers on the main thread: notify runs dispatch at once when
 * already on the main looper and posts it otherwise. The copy-on-write list lets observers
 * register or unregister during a dispatch without breaking the loop, and the change takes effect
 * from the next notification.
 */
package com.lanvaria.normalwifi.device.cmd;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every device notification to the registered observers, on the main thread. An observer
 * registers once; registering it again changes nothing.
 */
public class CommandBus {
    private static final CommandBus instance = new CommandBus();
    private final List<IObserver<CmdInfo>> observers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CommandBus getInstance() {
        return instance;
    }

    public void register(IObserver<CmdInfo> observer) {
        // contains compares with equals, so an observer equal to a registered one is skipped; null
        // is ignored.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregister(IObserver<CmdInfo> observer) {
        observers.remove(observer);
    }

    public void notify(final NotifyInfo info) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(info);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(info);
                }
            });
        }
    }

    /**
     * An observer that throws stops the rest of this round.
     */
    private void dispatch(NotifyInfo info) {
        for (IObserver<CmdInfo> observer : observers) {
            observer.onCommand(info);
        }
    }
}
