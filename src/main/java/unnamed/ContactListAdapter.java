package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.melriria.game.R;
import org.melriria.game.data.model.BaseUserContact;
import org.melriria.game.data.model.Contact;
import org.melriria.game.data.model.ResultSetInfo;
import org.melriria.game.data.model.User;
import org.melriria.game.ui.FindInviteActivity;
import org.melriria.game.ui.FriendsProfile;

/**
 * The people of the find and invite screen: the loaded users and the phone's contacts, or the
 * results of a search when there is one. A user row opens the profile (or, when users are being
 * picked, toggles the pick); a contact row offers its numbers and emails to invite. The end of a
 * result list asks the screen for the next page.
 */
public class ContactListAdapter extends BaseAdapter {
    public static final String TAG = AppUtils.getClassName(ContactListAdapter.class);
    public static final int PAGE_SIZE = 20;

    /** A contact as a row hands it to the invite dialog. */
    public static class Contact2 {
        public final Contact contactInfo;

        public Contact2(Contact contactInfo) {
            this.contactInfo = contactInfo;
        }
    }

    public final FindInviteActivity activity;
    public final String mode;
    public final ArrayList<BaseUserContact> users = new ArrayList<>();
    public final ArrayList<Contact> contacts = new ArrayList<>();
    public ArrayList<BaseUserContact> results;
    public ResultSetInfo resultInfo;
    public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.avatar).showImageOnFail(R.drawable.avatar)
            .cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();

    public ContactListAdapter(FindInviteActivity activity, Bundle args) {
        this.activity = activity;
        this.mode = args == null ? "find" : args.getString("type", "find");
    }

    /** The loaded users and contacts, whatever is shown. */
    public ArrayList<BaseUserContact> getItems() {
        ArrayList<BaseUserContact> items = new ArrayList<>(users);
        items.addAll(contacts);
        return items;
    }

    public void setUsers(ArrayList users) {
        this.users.clear();
        if (users != null) {
            this.users.addAll(users);
        }
        notifyDataSetChanged();
    }

    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts.clear();
        if (contacts != null) {
            this.contacts.addAll(contacts);
        }
        notifyDataSetChanged();
    }

    /** Shows a search's results: a first page replaces, a later one adds; null ends the search. */
    public void updateResults(ArrayList found, ResultSetInfo info) {
        if (found == null) {
            results = null;
        } else if (results == null || info == null || info.offset == 0) {
            results = new ArrayList<>(found);
        } else {
            results.addAll(found);
        }
        resultInfo = info;
        notifyDataSetChanged();
    }

    /** The offset and size of the next page of the current search. */
    public int[] getSearchRange() {
        return new int[]{results == null ? 0 : results.size(), PAGE_SIZE};
    }

    public void updateFollowing(long userId, boolean following) {
        for (BaseUserContact item : shown()) {
            if (item instanceof User && item.getId() == userId) {
                ((User) item).you_follow = following;
            }
        }
        notifyDataSetChanged();
    }

    private ArrayList<BaseUserContact> shown() {
        return results != null ? results : getItems();
    }

    @Override
    public int getCount() {
        return shown().size();
    }

    @Override
    public Object getItem(int position) {
        return shown().get(position);
    }

    @Override
    public long getItemId(int position) {
        return shown().get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_row, parent, false);
        }
        if (results != null && position == results.size() - 1 && resultInfo != null && resultInfo.total_size > results.size()) {
            activity.runSearch();
        }
        final BaseUserContact item = shown().get(position);
        TextView name = view.findViewById(R.id.txtFullName);
        TextView detail = view.findViewById(R.id.txtHomeCourse);
        ImageView avatar = view.findViewById(R.id.imguser);
        Button action = view.findViewById(R.id.btnInvite);
        CheckBox check = view.findViewById(R.id.checkSelect);
        // A section's header: an entry with the id Long.MAX_VALUE, its title as the username (FindInviteFragment).
        boolean header = item instanceof User && item.getId() == Long.MAX_VALUE;
        boolean filler = header || item instanceof User && "filler".equals(item.email);
        // Round setup takes one player per pick; other modes but find tick players for the accept item.
        boolean single = "roundsetup".equals(mode);
        boolean picking = !"find".equals(mode) && !single;
        name.setText(header ? ((User) item).username : filler ? activity.getString(R.string.contacts) : item.getFullName());
        avatar.setVisibility(filler ? View.GONE : View.VISIBLE);
        check.setVisibility(item instanceof User && !filler && picking ? View.VISIBLE : View.GONE);
        action.setVisibility(item instanceof Contact ? View.VISIBLE : View.GONE);
        view.setOnClickListener(null);
        if (item instanceof Contact) {
            final Contact contact = (Contact) item;
            detail.setText(contact.numbers.length > 0 ? contact.numbers[0] : contact.emails.length > 0 ? contact.emails[0] : "");
            avatar.setImageResource(R.drawable.avatar);
            action.setOnClickListener(v -> offerInvite(v.getContext(), contact));
        } else if (!filler) {
            final User user = (User) item;
            detail.setText(user.you_follow ? activity.getString(R.string.following) : "");
            ImageLoader.getInstance().displayImage(TextUtils.isEmpty(user.avatar) ? null : user.avatar.replace("%SIZE%", "small"), avatar, displayOptions);
            check.setChecked(user.isChecked);
            view.setOnClickListener(v -> {
                if (single) {
                    returnPlayer("user", user);
                } else if (picking) {
                    user.isChecked = !user.isChecked;
                    notifyDataSetChanged();
                } else {
                    activity.startActivityForResult(FriendsProfile.createIntent(activity, user.id, user.you_follow), 1);
                }
            });
        } else {
            detail.setText("");
        }
        return view;
    }

    /** Lets the user pick one of the contact's numbers or emails and sends the invitation there. */
    public final void offerInvite(Context context, Contact contact) {
        Set<String> names = new LinkedHashSet<>();
        for (String number : contact.numbers) {
            names.add("number:" + number);
        }
        for (String email : contact.emails) {
            names.add("email:" + email);
        }
        DialogHelper.showInviteOptions(context, new Contact2(contact), names, v -> {
            if ("roundsetup".equals(mode)) {
                contact.selected = (String) v.getTag();
                returnPlayer("contact", contact);
            } else {
                sendInvite((String) v.getTag());
            }
        });
    }

    /** Hands the picked player (a "user" or a "contact" with its selected address) back to round setup. */
    private void returnPlayer(String key, BaseUserContact player) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra(key, (Parcelable) player));
        activity.finish();
    }

    public final void sendInvite(final String address) {
        activity.showProgress(true);
        new Thread(() -> {
            boolean sent;
            try {
                JSONObject body = new JSONObject();
                if (address.startsWith("email:")) {
                    body.put("email", address.substring("email:".length()));
                } else {
                    body.put("phone", address.substring("number:".length()));
                }
                sent = ServerApi.inviteUser(body, TAG) != null;
            } catch (Exception e) {
                Logger4.logError(TAG, "Handled - sendInvite:" + e);
                sent = false;
            }
            final boolean ok = sent;
            activity.runOnUiThread(() -> {
                activity.showProgress(false);
                Toast.makeText(activity, ok ? R.string.invite_sent : R.string.invite_failed, Toast.LENGTH_SHORT).show();
            });
        }).start();
    }
}
