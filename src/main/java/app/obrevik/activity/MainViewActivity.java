/*
 * Hosts the main screen, where four bottom tabs swap dialer, contacts, recents and settings
 * fragments into one container. A status indicator shows whether the SIP profile is registered.
 * onCreate starts the SIP engine, creates three stored transaction IDs behind a stored flag, then
 * picks the first page from the launch intent. Page switches go through changeFragmentWithArgument
 * or changeFragmentFromContact, which also update the tab icons and currentFragmentID. onKeyDown
 * reads that ID to decide whether back exits or returns to the dialer. The registration listener
 * is attached only between onResume and onPause.
 */
package app.obrevik.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.obrevik.application.MyApplication;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;
import app.obrevik.engine.ZemProfile;
import app.obrevik.fragment.ContactsFragment;
import app.obrevik.fragment.DialerFragment;
import app.obrevik.fragment.RecentsFragment;
import app.obrevik.fragment.SettingsFragment;

import java.util.Objects;

public class MainViewActivity extends AppCompatActivity implements ZemProfile.SipRegisterListener, View.OnClickListener {
    /**
     * Bundle keys under which the fragments receive the contact number and the view mode string.
     */
    public static final String CONTACT_NUMBER = "contact_number";
    public static final String IS_DIALER = "show_view";
    private ImageView imgSettingsMenu;
    private ImageView imgRecentCallMenu;
    private ImageView imgDialMenu;
    private ImageView imgContactMenu;
    private LinearLayout openContactPage;
    private LinearLayout openDialPage;
    private LinearLayout openCallLogPage;
    private LinearLayout openSettingsPage;
    private LinearLayout ll_online_view_top;
    private View statusView;
    private TextView statusText;
    /**
     * Tab shown now: 0 dial, 1 contacts, 2 recents, 3 settings; set after each fragment
     * transaction.
     */
    private int currentFragmentID = 0;
    /**
     * Flipped on each dial-tab tap; picks the dialer or support argument and whether the dial icon
     * shows as selected.
     */
    private boolean isDialView = false;
    private Dialog exitDialog;

    /**
     * Creates lottery, watch-ad and daily-login transaction IDs from the stored number, guarded by
     * the stored generated flag, after cancelling the pending timeouts for those three features.
     * The two 500 ms sleeps run on the calling thread, which is the UI thread when reached from
     * onCreate, adding about one second. If interrupted, the generated flag is never set and save
     * is skipped, so the block runs again on the next onCreate.
     */
    private void generateTransactionsIDOneTime() {
        SharedData prepareData = new SharedData(getApplicationContext());
        if (!prepareData.isTransactionsIDGenerated()) {
            try {
                MyApplication.getInstance().cancelWatchAdTimeout();
                MyApplication.getInstance().cancelLotteryTimeout();
                MyApplication.getInstance().cancelDailyLoginTimeout();

                prepareData.setLotteryTransactionsID(MyApplication.getInstance().generateRandomTransactionsID(prepareData.getNumber()));
                Thread.sleep(500);
                prepareData.setWatchAdTransactionsID(MyApplication.getInstance().generateRandomTransactionsID(prepareData.getNumber()));
                Thread.sleep(500);
                prepareData.setDailyLoginTransactionsID(MyApplication.getInstance().generateRandomTransactionsID(prepareData.getNumber()));
                prepareData.setTransactionsIDGenerated(true);
                prepareData.save();


            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both branches load DialerFragment under tag dial with icon 0; only the view string differs,
     * dialer or support.
     */
    private void setUpView() {
        if (isDialView) {
            changeFragmentWithArgument(new DialerFragment(), "dial", false, 0, "dialer");
        } else {
            changeFragmentWithArgument(new DialerFragment(), "dial", false, 0, "support");
        }
    }

    /**
     * Ends the activity and then kills the app's own process.
     */
    void forceExit() {
        /* This following code will perform how to close application if this class is main activity */
        finish();
        Runtime.getRuntime().gc();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Same flow as changeFragmentWithArgument, but it also passes the contact number in the
     * arguments.
     */
    public void changeFragmentFromContact(Fragment fragment, String tag, boolean addToBackState, int iconID, String view, String contact_number) {
        Log.e("icon id: ", iconID + " ");
        this.setIcons(iconID);
        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // With addToBackState false, as every call in this class passes, a top entry matching tag
        // is popped and re-added, keeping one entry for that tag, and a different top gets nothing
        // added. With true, a matching top is popped and the tag added once; otherwise it is
        // simply added once.
        if (transaction.isAddToBackStackAllowed()) {
            int count = manager.getBackStackEntryCount();

            if (count > 0) {
                FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(count - 1);

                if (backEntry != null && tag.equals(backEntry.getName())) {
                    manager.popBackStack();

                    if (!addToBackState)
                        transaction.addToBackStack(tag);
                }
            }

            if (addToBackState)
                transaction.addToBackStack(tag);
        }

        transaction.setReorderingAllowed(false);
        transaction.setCustomAnimations(0, 0);

        Bundle dataBundle = new Bundle();
        dataBundle.putString(IS_DIALER, view);
        dataBundle.putString(CONTACT_NUMBER, contact_number);
        fragment.setArguments(dataBundle);

        transaction.replace(R.id.container, fragment);
        // commitAllowingStateLoss lets a switch run even after state is saved;
        // executePendingTransactions then applies it together with the pop at once, so the
        // fragment is in place before currentFragmentID changes.
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
        currentFragmentID = iconID;
    }

    public void changeFragmentWithArgument(Fragment fragment, String tag, boolean addToBackState, int iconID, String view) {
        Log.e("icon id: ", iconID + " ");
        // Icons are updated from the new id before the transaction runs.
        this.setIcons(iconID);
        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (transaction.isAddToBackStackAllowed()) {
            int count = manager.getBackStackEntryCount();

            if (count > 0) {
                FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(count - 1);

                if (backEntry != null && tag.equals(backEntry.getName())) {
                    manager.popBackStack();

                    if (!addToBackState)
                        transaction.addToBackStack(tag);
                }
            }

            if (addToBackState)
                transaction.addToBackStack(tag);
        }

        transaction.setReorderingAllowed(false);
        transaction.setCustomAnimations(0, 0);

        Bundle dataBundle = new Bundle();
        dataBundle.putString(IS_DIALER, view);
        fragment.setArguments(dataBundle);

        transaction.replace(R.id.container, fragment);
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
        currentFragmentID = iconID;
    }

    /**
     * Non-cancellable confirmation: OK dismisses and calls forceExit, Cancel only dismisses; kept
     * in a field so onDestroy can dismiss it if still showing.
     */
    void showExitDialog() {
        exitDialog = new Dialog(MainViewActivity.this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(exitDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitDialog.setCancelable(false);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setContentView(R.layout.custom_dialog);
        TextView cancel = exitDialog.findViewById(R.id.cancel);
        TextView ok = exitDialog.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            exitDialog.dismiss();
            forceExit();
        });

        cancel.setOnClickListener(view -> exitDialog.dismiss());

        exitDialog.show();
    }


    @Override
    public void notifyRegistrationState() {
        Log.e("Main Activity : ", "Registration Listener Fired " + ZemProfile.getInstance().getStatusText(MainViewActivity.this));
        runOnUiThread(() -> {
            if (ZemProfile.getInstance().getStatusColor(MainViewActivity.this) == getResources().getColor(R.color.colorOnline)) {
                statusView.setBackground(getResources().getDrawable(R.drawable.circle_background_online));
                statusText.setText(getString(R.string.online));
                statusText.setTextColor(getResources().getColor(R.color.colorOnline));

            } else {
                statusView.setBackground(getResources().getDrawable(R.drawable.circle_background_offline));
                statusText.setText(getString(R.string.offline));
                statusText.setTextColor(getResources().getColor(R.color.colorTextDial));
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches the four tab containers, which register this activity as their listener in
        // onCreate.
        switch (view.getId()) {
            case R.id.openCallLogPage:
                openCallLogPage();
                break;
            case R.id.openContactPage:
                openContactPage();
                break;
            case R.id.openDialPage:
                openDialPage();
                break;
            case R.id.openSettingsPage:
                openSettingsPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_view);
        // The SIP engine starts before the layout views are looked up and before the transaction
        // IDs are made.
        ZemProfile.getInstance().initPjSip(MainViewActivity.this, false);

        generateTransactionsIDOneTime();

        imgSettingsMenu = findViewById(R.id.imgSettingsMenu);
        imgRecentCallMenu = findViewById(R.id.imgRecentCallMenu);
        imgDialMenu = findViewById(R.id.imgDialMenu);

        imgContactMenu = findViewById(R.id.imgContactMenu);
        openContactPage = findViewById(R.id.openContactPage);
        openDialPage = findViewById(R.id.openDialPage);
        openCallLogPage = findViewById(R.id.openCallLogPage);
        openSettingsPage = findViewById(R.id.openSettingsPage);
        ll_online_view_top = findViewById(R.id.ll_online_view_top);
        statusView = findViewById(R.id.statusView);
        statusText = findViewById(R.id.statusText);
        openContactPage.setOnClickListener(this);
        openDialPage.setOnClickListener(this);
        openCallLogPage.setOnClickListener(this);
        openSettingsPage.setOnClickListener(this);


        // Without extras, or with an empty or missing pageName, the dialer opens in support mode;
        // any non-empty pageName, such as lottery from LotteryActivity, opens settings.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("pageName", "").isEmpty()) {
                changeFragmentWithArgument(new DialerFragment(), "dial", false, 0, "support");
            } else {
                changeFragmentWithArgument(new SettingsFragment(), "settings", false, 3, "");
            }
        } else {
            changeFragmentWithArgument(new DialerFragment(), "dial", false, 0, "support");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        // Also asks MyApplication to hide its progress, ad and daily dialogs.
        MyApplication.getInstance().hideProgressDialog();
        MyApplication.getInstance().hideAdDialog();
        MyApplication.getInstance().hideDailyDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back in both cases, so the default handling never finishes the
        // activity here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            /* Back on the dial page asks to exit; elsewhere it returns to the dial page */
            if (currentFragmentID == 0) {
                showExitDialog();
            } else {
                changeFragmentWithArgument(new DialerFragment(), "dial", false, 0, "support");
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZemProfile sip = ZemProfile.getInstance();
        // While paused no listener is set, so status changes in that time update nothing until a
        // callback arrives after onResume.
        sip.setRegisterListener(null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ZemProfile sip = ZemProfile.getInstance();
        sip.setRegisterListener(this);
    }

    public void openCallLogPage() {
        // Skipped if recents is already shown, so the same fragment is not rebuilt.
        if (currentFragmentID != 2)
            changeFragmentWithArgument(new RecentsFragment(), "recent", false, 2, "");
    }

    public void openContactPage() {
        if (currentFragmentID != 1)
            changeFragmentWithArgument(new ContactsFragment(), "contact", false, 1, "");
    }

    /**
     * No current-page guard: each tap toggles isDialView and reloads the dialer.
     */
    public void openDialPage() {
        openDialerPage();
    }

    public void openDialerPage() {
        isDialView = !isDialView;
        setUpView();
    }

    public void openSettingsPage() {
        if (currentFragmentID != 3)
            changeFragmentWithArgument(new SettingsFragment(), "settings", false, 3, "");
    }

    /**
     * Marks one tab icon as selected: 1 contacts, 2 recents, 3 settings; for 0 and any other id
     * only the dial icon can be selected, and only when isDialView is true.
     */
    public void setIcons(int id) {
        if (id == 0) {
            imgSettingsMenu.setImageResource(R.drawable.ic_more_menu);
            imgRecentCallMenu.setImageResource(R.drawable.ic_recents);
            imgContactMenu.setImageResource(R.drawable.ic_contacts);

            if (isDialView) {
                imgDialMenu.setImageResource(R.drawable.ic_dialpads_selected);
            } else {
                imgDialMenu.setImageResource(R.drawable.ic_dialpad);
            }

        } else if (id == 1) {
            imgSettingsMenu.setImageResource(R.drawable.ic_more_menu);
            imgRecentCallMenu.setImageResource(R.drawable.ic_recents);
            imgDialMenu.setImageResource(R.drawable.ic_dialpad);
            imgContactMenu.setImageResource(R.drawable.ic_contacts_selected);

        } else if (id == 2) {
            imgSettingsMenu.setImageResource(R.drawable.ic_more_menu);
            imgRecentCallMenu.setImageResource(R.drawable.ic_recents_selected);
            imgDialMenu.setImageResource(R.drawable.ic_dialpad);
            imgContactMenu.setImageResource(R.drawable.ic_contacts);

        } else if (id == 3) {
            imgSettingsMenu.setImageResource(R.drawable.ic_more_menu_selected);
            imgRecentCallMenu.setImageResource(R.drawable.ic_recents);
            imgDialMenu.setImageResource(R.drawable.ic_dialpad);
            imgContactMenu.setImageResource(R.drawable.ic_contacts);

        } else {
            imgSettingsMenu.setImageResource(R.drawable.ic_more_menu);
            imgRecentCallMenu.setImageResource(R.drawable.ic_recents);
            imgContactMenu.setImageResource(R.drawable.ic_contacts);
            if (isDialView) {
                imgDialMenu.setImageResource(R.drawable.ic_dialpads_selected);
            } else {
                imgDialMenu.setImageResource(R.drawable.ic_dialpad);
            }
        }
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, so content below does not shift.
     */
    public void showOnlineStatus(Boolean show) {
        if (show) {
            ll_online_view_top.setVisibility(View.VISIBLE);
        } else {
            ll_online_view_top.setVisibility(View.INVISIBLE);
        }
    }
}
