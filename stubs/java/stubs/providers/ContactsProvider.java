package stubs.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's address book (authority com.android.contacts), which Robolectric lacks.
 * It holds what a run puts in with {@link #add} in an in-memory SQLite database and answers the
 * queries the app makes on Contacts, Phone and Email (selections run as plain SQL).
 */
public class ContactsProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.contacts";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
		return true;
	}

	/** Adds a contact with its phone numbers; an e-mail address may follow the numbers as "mailto:x". */
	public void add(String name, String... phonesAndMails) {
		ContentValues c = new ContentValues();
		c.put("display_name", name);
		c.put("has_phone_number", 0);
		long id = db.insert("contacts", null, c);
		for (String v : phonesAndMails) {
			boolean mail = v.startsWith("mailto:");
			ContentValues d = new ContentValues();
			d.put("contact_id", id);
			// Stored as phone or email, not Android's MIME types such as
			// vnd.android.cursor.item/phone_v2.
			d.put("mimetype", mail ? "email" : "phone");
			d.put("data1", mail ? v.substring(7) : v);
			db.insert("data", null, d);
			if (!mail) {
				db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?", new Object[] { id });
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String table = "contacts";
		String path = uri.getPath();
		// Any other path, /contacts/<id> included, reads all contacts; Android filters by that id.
		if (path.startsWith("/data/phones") || path.startsWith("/data/emails")) {
			String kind = path.startsWith("/data/phones") ? "phone" : "email";
			table = "(SELECT data._id AS _id, contact_id, data1, display_name FROM data JOIN contacts"
					+ " ON contacts._id = contact_id WHERE mimetype = '" + kind + "')";
		}
		if (sortOrder != null) {
			sortOrder = sortOrder.replace("display_name_primary", "display_name").replace(" COLLATE LOCALIZED", "");
		}
		return db.query(table, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Changes nothing here, as delete and update do, unlike Android's provider.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
