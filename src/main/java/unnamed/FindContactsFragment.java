/*
 * Shows users and phone contacts supplied by the host FindInviteActivity and filters them as the
 * user searches. onViewCreated attaches a ContactListAdapter and seeds it with the activity's
 * contacts when they are already loaded; search filters the adapter's items and sends the result
 * back through updateResults. search, setContacts, updateFollowing and getSearchRange all read the
 * adapter from listView, so they need onViewCreated to have run and the host to be a
 * FindInviteActivity.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.data.model.BaseUserContact;
import org.melriria.game.data.model.Contact;
import org.melriria.game.data.model.ResultSetInfo;
import org.melriria.game.data.model.User;
import org.melriria.game.ui.FindInviteActivity;

public class FindContactsFragment extends TrackedScreenFragment implements FindInviteActivity.SearchableFragment {
	public ListView listView;
	public static final String TAG = AppUtils.getClassName(FindContactsFragment.class);
	public static FindContactsFragment newInstance(Bundle params) {
		FindContactsFragment fragment = new FindContactsFragment();
		// Null params leave the fragment without arguments, and the adapter later receives null
		// from getArguments.
		if (params != null) {
			fragment.setArguments(params);
		}
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ListView) view.findViewById(R.id.lst_users);
		listView.setAdapter(new ContactListAdapter((FindInviteActivity) getActivity(), getArguments()));
		// The view with android.R.id.empty is shown in place of the list whenever the adapter has
		// no items.
		listView.setEmptyView((View) view.findViewById(android.R.id.empty));

		// When the activity has no contacts yet, nothing is loaded here until setContacts is
		// called.
		if (((FindInviteActivity) getActivity()).getContacts() != null) {
			setContacts(((FindInviteActivity) getActivity()).getContacts());
		}
	}

	@Override
	public void search(String queryBlob, int[] searchRange) {
		new StringBuilder().append("search queryBlob:").append(queryBlob);
		// An empty or null query clears the filter by passing null results and null info to the
		// adapter.
		if (TextUtils.isEmpty(queryBlob)) {
			((ContactListAdapter) this.listView.getAdapter()).updateResults(null, null);
			return;
		}
		// Fields are lower-cased with the default locale before the substring test, while
		// queryBlob is used as passed.
		ArrayList<BaseUserContact> items = ((ContactListAdapter) this.listView.getAdapter()).getItems();
		ArrayList<BaseUserContact> users = new ArrayList();
		ArrayList<BaseUserContact> contacts = new ArrayList();
		if (items != null) {

			Iterator it = items.iterator();
			while (it.hasNext()) {
				BaseUserContact item = (BaseUserContact) it.next();
				// Users match on full name only; contacts match on name, then any number, then any
				// email, and each contact is added at most once.
				if (item instanceof User) {
					if (item.getFullName().toLowerCase(Locale.getDefault()).contains(queryBlob)) {
						users.add(item);
					}
				} else if ((item instanceof Contact)) {
					Contact contact = (Contact) item;
					if (contact.name.toLowerCase(Locale.getDefault()).contains(queryBlob)) {
						contacts.add(item);
					} else {
						boolean matched = false;
						String[] numbers = contact.numbers;
						int length = numbers.length;
						int index = 0;
						while (true) {
							if (index >= length) {
								break;
							} else if (contact.numbers[index].toLowerCase(Locale.getDefault()).contains(queryBlob)) {
								matched = true;
								contacts.add(item);
								break;
							} else {
								index++;
							}
						}
						// Set by a number match, so a contact already added is not added again by
						// an email.
						if (!matched) {
							for (String email : contact.emails) {
								if (email.toLowerCase(Locale.getDefault()).contains(queryBlob)) {
									contacts.add(item);
									break;
								}
							}
						}
					}
				}
			}
		}

		// A contact named after the query, with no numbers or emails, is always appended, so the
		// results hold at least this entry; with no matches at all the list is just this one
		// contact.
		Contact queryContact = new Contact();
		queryContact.name = queryBlob;
		queryContact.numbers = new String[0];
		queryContact.emails = new String[0];
		contacts.add(queryContact);

		ArrayList<BaseUserContact> contactSearch = new ArrayList();
		if (!users.isEmpty() && !contacts.isEmpty()) {

			contactSearch.addAll(users);
			// A User whose email is "filler" separates the users block from the contacts block: 2
			// matching users and 1 matching contact give users, filler, contact, query entry, a
			// total_size of 5.
			BaseUserContact filler = new User();
			filler.email = "filler";
			contactSearch.add(filler);
			contactSearch.addAll(contacts);

		} else if (!users.isEmpty()) {
			contactSearch.addAll(users);
		} else if (!contacts.isEmpty()) {
			contactSearch.addAll(contacts);
		} else {
			Contact newContact = new Contact();
			newContact.name = queryBlob;
			if (queryBlob.contains("@")) {
				newContact.emails = new String[] {queryBlob};
				newContact.numbers = new String[0];
			} else {
				newContact.emails = new String[0];
				newContact.numbers = new String[] {queryBlob};
			}
			contactSearch.add(newContact);
		}
		ResultSetInfo resultSetInfo = new ResultSetInfo();
		resultSetInfo.total_size = contactSearch.size();
		((ContactListAdapter) this.listView.getAdapter()).updateResults(contactSearch, resultSetInfo);
		// Moves the list back to the first row after each new result set.
		this.listView.setSelection(0);
	}

	@Override
	public String getScreenName() {
		return TAG;
	}

	/**
	 * Needs the adapter attached in onViewCreated.
	 */
	public void setContacts(ArrayList<Contact> contacts) {
		((ContactListAdapter) this.listView.getAdapter()).setContacts(contacts);
	}

	@Override
	public void updateFollowing(long userId, boolean following) {
		((ContactListAdapter) this.listView.getAdapter()).updateFollowing(userId, following);
	}

	@Override
	public int[] getSearchRange() {
		return ((ContactListAdapter) this.listView.getAdapter()).getSearchRange();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_find_contacts, container, false);
	}

}
