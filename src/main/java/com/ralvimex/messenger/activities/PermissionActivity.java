/*
 * Walks the user through runtime permission prompts before handing off to LoginOptionActivity. The
 * starting step comes from the "PermissionName" intent extra: 101 is fine location, 102 is
 * contacts and 103 is phone state. The allow and deny buttons, the permission-result callback and
 * several dialogs move the shared `permission` field forward and record location and contacts
 * outcomes in two preference string sets. On later launches, onCreate reads those sets and skips
 * straight ahead. Every exit goes through moveToLoginScreen, which first needs the
 * draw-over-other-apps setting; that setting's screen returns through onActivityResult with
 * request code 100.
 */
package com.ralvimex.messenger.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.ralvimex.messenger.R;
import com.ralvimex.messenger.easypermissions.EasyPermissions;
import com.ralvimex.messenger.utility.MySingleton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * The screen is reused for each step: `permission` picks the icon and texts in updateUI and the
 * branch taken by both buttons and the result callback.
 */
public class PermissionActivity extends AppCompatActivity {

    int RC_CAMERA_AND_LOCATION = 1000;
    /**
     * Current step code (101, 102 or 103), taken from the intent extra and defaulting to 0. With
     * 0, none of the switches match, so the buttons do nothing.
     */
    int permission;
    ImageView permissionIconImageView;
    TextView permissionTittleTextView;
    TextView permissionMessageTextView;
    String[] perms;
    boolean callOK;
    final String TAG = "PermissionActivity";
    /**
     * Set once the overlay settings screen has been launched; onActivityResult only shows the
     * overlay retry dialog when this is true.
     */
    boolean overLayFlag = false;
    /**
     * True while the user has been sent to the app details settings from the restrict dialog;
     * onResume clears it and asks for phone state again.
     */
    boolean settingsFlag = false;
    /**
     * Only ACCESS_FINE_LOCATION and READ_CONTACTS are ever added to these sets, so each holds at
     * most two entries. The allow set records granted permissions and the deny set records refused
     * ones.
     */
    HashSet<String> mSetAllow = new HashSet<>();
    HashSet<String> mSetDeny = new HashSet<>();


    /**
     * Reads the saved outcomes first, so a user who has already answered both prompts never sees
     * this screen's UI again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        permission = getIntent().getIntExtra("PermissionName", 0);
        permissionTittleTextView = findViewById(R.id.permission_title);
        permissionMessageTextView = findViewById(R.id.permission_message);
        permissionIconImageView = findViewById(R.id.permission_icon);

        // getSavedStringSets returns null when a key has never been written; the branches below
        // replace null with an empty set before any add.
        mSetAllow = getSavedStringSets(this, "PREF_STRING_SET_KEY_ALLOW");
        mSetDeny = getSavedStringSets(this, "PREF_STRING_SET_KEY_DENY");
        if (mSetAllow != null) {
            if (mSetAllow.size() == 2) {
                moveToLoginScreen();
                return;
            }
        } else {
            mSetAllow = new HashSet<>();
        }
        // finish() inside moveToLoginScreen does not stop this method, so each call here is
        // followed by a return.
        if (mSetDeny != null) {
            if (mSetDeny.size() == 2) {
                moveToLoginScreen();
                return;
            }
            // One allowed and one denied also means both prompts were answered. For example, allow
            // {ACCESS_FINE_LOCATION} with deny {READ_CONTACTS} goes straight on.
            if (mSetAllow.size() == 1 && mSetDeny.size() == 1) {
                moveToLoginScreen();
                return;
            }
        } else {
            mSetDeny = new HashSet<>();
        }



        // When started at the contacts step and contacts is already held, the screen moves on. It
        // switches to phone state if that is missing, and otherwise leaves through
        // moveToLoginScreen.
        if (permission == 102) {
            perms = new String[]{Manifest.permission.READ_CONTACTS};
            if (EasyPermissions.hasPermissions(this, perms)) {
                perms = new String[]{Manifest.permission.READ_PHONE_STATE};
                if (!EasyPermissions.hasPermissions(this, perms)) {
                    // Switching to 103 means that updateUI below and any later button press
                    // follow the phone-state path.
                    permission = 103;

                } else {
                    if (!Settings.canDrawOverlays(getApplicationContext())) {
                        moveToLoginScreen();
                        return;
                    } else {
                        moveToLoginScreen();
                        return;
                    }
                }
            }
        }
        // updateUI must run after `permission` has been settled above. For 103 it hides the
        // buttons and shows the phone-state dialog immediately.
        updateUI();
        findViewById(R.id.allow_button).setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View view) {
                // Each case checks the permission before requesting it. If it is already held,
                // case 101 does nothing, while cases 102 and 103 skip ahead to the next missing
                // permission or the overlay setting.
                switch (permission) {

                    case 101:
                        perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                        if (!EasyPermissions.hasPermissions(PermissionActivity.this, perms)) {
                            perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                            EasyPermissions.requestPermissions(PermissionActivity.this, "", 101, perms);
                        }
                        break;

                    case 102:
                        perms = new String[]{Manifest.permission.READ_CONTACTS};
                        if (!EasyPermissions.hasPermissions(PermissionActivity.this, perms)) {
                            EasyPermissions.requestPermissions(PermissionActivity.this, "", 102, perms);
                        } else {
                            // Contacts is already held here, so the step advances to phone state
                            // without recording anything in the allow set.
                            permission = 103;
                            perms = new String[]{Manifest.permission.READ_PHONE_STATE};
                            if (!EasyPermissions.hasPermissions(PermissionActivity.this, perms)) {
                                showCallPermissionDialog();
                            } else {
                                if (!Settings.canDrawOverlays(getApplicationContext())) {
                                    checkdrawPermission();
                                }
                            }
                        }
                        break;

                    // The result of this request arrives in onRequestPermissionsResult under code
                    // 103.
                    case 103:
                        perms = new String[]{Manifest.permission.READ_PHONE_STATE};
                        if (!EasyPermissions.hasPermissions(PermissionActivity.this, perms)) {
                            EasyPermissions.requestPermissions(PermissionActivity.this, "", 103, perms);
                        } else {
                            if (!Settings.canDrawOverlays(getApplicationContext())) {
                                checkdrawPermission();
                            }

                        }
                        break;


                }
            }
        });

        // Declining records the refusal for location and contacts only. Declining phone state just
        // shows the explanation dialog again, so phone state cannot be skipped from here.
        findViewById(R.id.not_allow).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                switch (permission) {

                    case 101:
                        mSetDeny.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        saveStringSet(PermissionActivity.this, mSetDeny, "PREF_STRING_SET_KEY_DENY");
                        perms = new String[]{Manifest.permission.READ_CONTACTS};
                        if (!EasyPermissions.hasPermissions(PermissionActivity.this, perms)) {
                            // Restarts this activity from its own intent with the extra changed to
                            // 102 and finishes the current one. The new instance's onCreate then
                            // re-reads the saved sets.
                            startActivity(getIntent().putExtra("PermissionName", 102));
                            finish();
                        } else {
                            perms = new String[]{Manifest.permission.READ_PHONE_STATE};

                            if (!EasyPermissions.hasPermissions(PermissionActivity.this, perms)) {
                                // Contacts is already held, so the screen jumps to the phone-state
                                // step; updateUI(103) hides the buttons and opens the call dialog.
                                permission = 103;
                                updateUI();
                            } else {
                                if (!Settings.canDrawOverlays(getApplicationContext())) {
                                    checkdrawPermission();
                                } else {
                                    moveToLoginScreen();
                                }
                            }

                        }
                        break;

                    // Declining contacts ends the prompts; moveToLoginScreen still requires the
                    // overlay setting before leaving.
                    case 102:
                        mSetDeny.add(Manifest.permission.READ_CONTACTS);
                        saveStringSet(PermissionActivity.this, mSetDeny, "PREF_STRING_SET_KEY_DENY");
                        moveToLoginScreen();
                        break;

                    case 103:
                        perms = new String[]{Manifest.permission.READ_PHONE_STATE};
                        if (!EasyPermissions.hasPermissions(PermissionActivity.this, perms)) {
                            showCallPermissionDialog();
                        } else {
                            if (!Settings.canDrawOverlays(getApplicationContext())) {
                                checkdrawPermission();
                            }

                        }
                        break;


                }
            }
        });

    }

    /**
     * Opens the system overlay settings for this package, but only on API 23+ and only while
     * overlays are still denied. The user's return is handled in onActivityResult with request
     * code 100.
     */
    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                overLayFlag = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * Receives the answers to the requests made with codes 101 to 103. An empty grantResults
     * array, as when a request is interrupted, is treated as a denial.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Location granted or denied, the flow always moves on to contacts; only the
                    // set that gets updated differs.
                    permission = 102;
                    updateUI();
                    mSetAllow.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    saveStringSet(PermissionActivity.this, mSetAllow, "PREF_STRING_SET_KEY_ALLOW");
                } else {
                    permission = 102;
                    mSetDeny.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    saveStringSet(PermissionActivity.this, mSetDeny, "PREF_STRING_SET_KEY_DENY");
                    updateUI();

                }
                break;

            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mSetAllow.add(Manifest.permission.READ_CONTACTS);
                    saveStringSet(PermissionActivity.this, mSetAllow, "PREF_STRING_SET_KEY_ALLOW");
                    moveToLoginScreen();
                } else {
                    mSetDeny.add(Manifest.permission.READ_CONTACTS);
                    saveStringSet(PermissionActivity.this, mSetDeny, "PREF_STRING_SET_KEY_DENY");
                    moveToLoginScreen();

                }
                break;

            // Phone state is not stored in either set. A grant continues to the overlay check, and
            // a denial keeps the user in the restrict dialog loop.
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!Settings.canDrawOverlays(getApplicationContext())) {
                        checkdrawPermission();
                    } else {
                        moveToLoginScreen();
                    }

                } else {
                    showRestrictDialog();
                }
                break;


        }
    }

    /**
     * Offers two ways forward after phone state was refused: ask again through the system prompt,
     * or open the app's settings page so the user can grant it there.
     */
    private void showRestrictDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Permission Required")
                .setMessage(R.string.rationale_ask_again)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        settingsFlag = false;
                        permission = 103;
                        perms = new String[]{Manifest.permission.READ_PHONE_STATE};
                        EasyPermissions.requestPermissions(PermissionActivity.this, "", 103, perms);

                    }

                })
                .setNegativeButton("Setting", new DialogInterface.OnClickListener() {
                    // Sets settingsFlag before leaving, so that onResume asks for phone state
                    // again when the user returns from settings.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        settingsFlag = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Dismissing the dialog without a button is treated the same as choosing Setting.
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                settingsFlag = true;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

            }
        }).show();
    }

    /**
     * Draws the current step's texts and icon. For 103 it does not wait for a button and runs the
     * phone-state and overlay checks at once.
     */
    private void updateUI() {
        switch (permission) {
            case 101:
                permissionTittleTextView.setText("");
                permissionMessageTextView.setText("");
                permissionIconImageView.setImageResource(R.drawable.location_img);
                break;

            case 102:
                permissionTittleTextView.setText(getResources().getString(R.string.contact_title));
                permissionMessageTextView.setText(getResources().getString(R.string.contact_message));
                permissionIconImageView.setImageResource(R.drawable.contact);
                break;

            case 103:
                permissionTittleTextView.setText("");
                permissionMessageTextView.setText("");
                permissionIconImageView.setImageResource(0);
                // The phone-state step is driven entirely by dialogs, so the allow and deny
                // buttons are hidden from here on.
                findViewById(R.id.allow_button).setVisibility(View.GONE);
                findViewById(R.id.not_allow).setVisibility(View.GONE);
                perms = new String[]{Manifest.permission.READ_PHONE_STATE};
                if (!EasyPermissions.hasPermissions(this, perms)) {
                    permission = 103;
                    showCallPermissionDialog();
                } else {
                    if (!Settings.canDrawOverlays(getApplicationContext())) {
                        checkdrawPermission();
                    } else {
                        moveToLoginScreen();
                    }
                }
                break;


        }
    }


    /**
     * Runs on every return to the screen, including coming back from the app settings opened by
     * the restrict dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        View parentView = findViewById(android.R.id.content);
        // Hands the content view to MySingleton each time this screen becomes visible.
        MySingleton.getInstance().setParentView(parentView);
        if (permission == 103) {
            permissionTittleTextView.setText("");
            permissionMessageTextView.setText("");
            permissionIconImageView.setImageResource(0);
            findViewById(R.id.allow_button).setVisibility(View.GONE);
            findViewById(R.id.not_allow).setVisibility(View.GONE);
            // Only a return from the Setting route re-shows the call dialog. Returning from the
            // overlay screen leaves settingsFlag false and is handled by onActivityResult instead.
            if (settingsFlag) {
                settingsFlag = false;
                showCallPermissionDialog();

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the overlay settings screen launched by checkdrawPermission.
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getApplicationContext())) {
                    try {
                        // Reads a system property through the hidden SystemProperties.get(String)
                        // by reflection. A non-empty value triggers the extra background pop-up
                        // check below.
                        Class c = Class.forName("android.os.SystemProperties");
                        Method method = c.getMethod("get", new Class[]{String.class});
                        String version = (String) method.invoke(c, new Object[]{"ro.miui.ui.version.name"});
                        if (version != null && version.length() > 0) {
                            // We have confirmed that this is a MIUI device
                            if (Settings.canDrawOverlays(getApplicationContext())) {
                                // On such devices, the overlay grant alone does not end the flow;
                                // the app-op check must also report MODE_ALLOWED.
                                if (!checkFloatWindowPermission(getApplicationContext())) {
                                    new AlertDialog.Builder(PermissionActivity.this)
                                            .setTitle("Permission Required")
                                            .setMessage("Please allow Display pop-up windows while running in the background.")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Opens the permission editor through the explicit
                                                    // component named below, passing this package in
                                                    // "extra_pkgname". Cancelling the dialog opens the
                                                    // same screen.
                                                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                                                    intent.putExtra("extra_pkgname", getPackageName());
                                                    startActivity(intent);

                                                }

                                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                                            intent.putExtra("extra_pkgname", getPackageName());
                                            startActivity(intent);
                                        }
                                    }).show();

                                } else {
                                    moveToLoginScreen();
                                }
                            }
                        } else {
                            // An empty or null property value means the extra check is skipped and
                            // the user leaves at once.
                            moveToLoginScreen();
                        }

                    } catch (InvocationTargetException e) {
                        // If the reflection fails, the exception is only printed and the screen
                        // stays where it is, with no further navigation.
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Overlays are still off after the settings screen, so the user is asked
                    // again.
                    if (!Settings.canDrawOverlays(getApplicationContext()) && overLayFlag) {
                        overlayDialog();
                    }

                }
            }
        }

    }

    /**
     * Re-opens the overlay settings on confirm. Cancelling re-shows this same dialog, so it can
     * only be left by granting overlays.
     */
    private void overlayDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Permission Required")
                .setMessage(R.string.rationale_ask_again)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        checkdrawPermission();

                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                overlayDialog();

            }
        }).show();
    }


    /**
     * On API levels below 19 there is no app-op to check, so the permission counts as granted.
     */
    public boolean checkFloatWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            return checkOp(context, 24); // OP_SYSTEM_ALERT_WINDOW = 24;
        } else {
            return true;
        }
    }

    /**
     * Calls the hidden AppOpsManager.checkOp(int, int, String) through reflection with this
     * package. Outside a binder call, Binder.getCallingUid returns this process's own uid.
     */
    @TargetApi(19)
    private boolean checkOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int property = (Integer) method.invoke(manager, op,
                        Binder.getCallingUid(), context.getPackageName());
                // Only MODE_ALLOWED counts as granted; ignored, errored and default modes all
                // return false.
                if (AppOpsManager.MODE_ALLOWED == property) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else {
            Log.e(TAG, "Below API 19 cannot invoke!");
        }
        // Reached after any reflection failure or below API 19, so every error reads as not
        // granted.
        return false;
    }

    /**
     * Explains why phone state is needed before the system prompt is shown. Both cancel and
     * back-dismiss fall through to the restrict dialog, so the user is asked until phone state is
     * granted.
     */
    private void showCallPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.call_title)
                .setMessage(R.string.call_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        callOK = true;
                        perms = new String[]{Manifest.permission.READ_PHONE_STATE};
                        dialog.dismiss();
                        // Checks again at click time, because the permission may have been granted
                        // in settings while the dialog was open.
                        if (!EasyPermissions.hasPermissions(PermissionActivity.this, perms)) {
                            permission = 103;
                            EasyPermissions.requestPermissions(PermissionActivity.this, "", 103, perms);
                        } else {
                            if (!Settings.canDrawOverlays(getApplicationContext())) {
                                checkdrawPermission();
                            } else {
                                moveToLoginScreen();
                            }
                        }

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showRestrictDialog();

                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                showRestrictDialog();

            }
        }).show();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. Keys
     * are "PREF_STRING_SET_KEY_ALLOW" and "PREF_STRING_SET_KEY_DENY".
     */
    public void saveStringSet(Context context, HashSet<String> mSet, String Key) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putStringSet(Key, mSet);
        editor.apply();
    }

    /**
     * Returns null when the key was never saved; otherwise it returns a new HashSet with the
     * stored entries, which callers may add to freely.
     */
    public static HashSet<String> getSavedStringSets(Context c, String Key) {
        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> saved = PreferenceManager.getDefaultSharedPreferences(c).getStringSet(Key, null);
        return saved == null ? null : new HashSet<>(saved);
    }

    /**
     * Every path that ends the permission flow calls this, so the overlay setting is always
     * checked last.
     */
    private void moveToLoginScreen() {
        // Leaves for the login options screen once overlays are allowed; until then
        // checkdrawPermission opens the overlay settings, and onActivityResult comes back here.
        if (Settings.canDrawOverlays(getApplicationContext())) {
            // Finishing removes this screen from the back stack, so Back from the login options
            // does not return here.
            startActivity(new Intent(PermissionActivity.this, LoginOptionActivity.class));
            finish();
        } else {
            checkdrawPermission();
        }
    }


}
