package app.obrevik.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.obrevik.application.MyApplication;
import app.obrevik.db.SharedData;

/**
 * WorkManager job run when the lottery or watch-ad interval is over: it sets that reward's timeout
 * flag, so the tile shows again, and gives it a new transaction id.
 */
public class RewardTimeout extends Worker {
    public static final String REWARD = "reward";
    public static final String LOTTERY = "lottery_timeout";
    public static final String WATCH_AD = "watch_ad_timeout";
    private Context context;

    public RewardTimeout(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        String reward = getInputData().getString(REWARD);
        Log.e("RewardTimeout : ", "" + reward);
        SharedData data = new SharedData(context);
        String transactionsID = MyApplication.getInstance().generateRandomTransactionsID(data.getNumber());
        if (LOTTERY.equals(reward)) {
            data.setShouldLotteryTimeout(true);
            data.setLotteryTransactionsID(transactionsID);
        } else {
            data.setShouldWatchAdTimeout(true);
            data.setWatchAdTransactionsID(transactionsID);
        }
        data.save();
        return Result.success();
    }
}
