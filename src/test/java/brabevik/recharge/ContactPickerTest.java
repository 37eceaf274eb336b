/*
 * Checks the mobile recharge screen's contact picker. Tapping the contacts icon sends the user
 * through PermissionsActivity, and once the contacts permission is granted a pick intent starts.
 * The picked contact's phone number must then land in the mobile number field. A ContentProvider
 * defined in this test and registered under the contacts authority answers the app's queries with
 * one contact and one number.
 */
package brabevik.recharge;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import brabevik.recharge.permission.PermissionsActivity;
import brabevik.recharge.ui.fragments.recharge.MobileRecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ContactPickerTest extends PortalTest {

    /** The phone's contacts: one contact with one number */
    public static class Contacts extends ContentProvider {
        /**
         * Projection, selection and sort order are ignored; the same rows come back for every
         * matching URI.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Phone queries are recognised by their URI prefix. Any other URI, such as the picked
            // contact's URI, gets the contact row, whose id "7" matches the URI returned as the
            // pick and whose has_phone_number is "1".
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[]{"9123456789"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{"display_name", "_id", "has_phone_number"});
            contact.addRow(new Object[]{"Asha", "7", "1"});
            return contact;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void grantingTheContactsPermissionOpensThePickerWhoseNumberIsTyped() {
        // Registered before login so that every contacts query the app makes reaches this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        // Tile 0 opens MobileRecharge; shown waits until that fragment is resumed.
        tapTile(home, 0);
        View screen = shown(home, MobileRecharge.class).getView();
        screen.findViewById(R.id.imgContacts).performClick();
        // answer starts the PermissionsActivity the screen asked for, grants the permission and
        // reports it, then hands that activity's result back to home.
        answer(home, PermissionsActivity.class, permissions -> {
            shadowOf(permissions.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
            permissions.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        });
        // Peeking leaves the intent queued, so receiveResult can still answer it.
        Intent pick = shadowOf(home).peekNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns contact 7 as the picked one; the app then looks up its phone number through the
        // provider.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The number typed into the field is the single one from the phone cursor.
        assertEquals("9123456789", ((EditText) screen.findViewById(R.id.txtMobileNumber)).getText().toString());
    }
}
