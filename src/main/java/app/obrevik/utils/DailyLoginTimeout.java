/*
 * WorkManager job that, each time it runs, sets the daily login timeout flag, clears the daily
 * rewarded flag and stores a fresh transaction id generated from the saved number, then calls save
 * and returns success.
 */
package app.obrevik.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.obrevik.application.MyApplication;
import app.obrevik.db.SharedData;

public class DailyLoginTimeout extends Worker {
    private Context context;

    public DailyLoginTimeout(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.e("DailyLoginTimeout : ", "Initiated");
        SharedData data = new SharedData(context);
        data.setShouldDailyLoginTimeout(true);
        data.setDailyRewarded(false);
        String transactionsID = MyApplication.getInstance().generateRandomTransactionsID(data.getNumber());
        data.setDailyLoginTransactionsID(transactionsID);
        data.save();
        return Result.success();
    }


}
