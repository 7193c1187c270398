/*
 * Shows a coach's students as rows built from pages of StudentAdapterData. addData keeps the first
 * page as data, merges later pages into it and appends each page's students. onBindViewHolder
 * fills a row from the Student and, when one is found, its matching User. Binding the last row
 * asks for more, and a tap opens the student's profile.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.R;
import org.melriria.game.data.model.Student;
import org.melriria.game.data.model.StudentAdapterData;
import org.melriria.game.data.model.User;
import org.melriria.game.ui.FriendsProfile;

/**
 * The rows of a coach's student list: name, handicap and the last round played. A row opens the
 * student's profile; the last row asks its screen for the next page.
 */
public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentViewHolder> {

    public final ActivityContext context;
    public final List<Student> students = new ArrayList<>();
    public StudentAdapterData data;
    /**
     * Avatars are drawn round and cached on disk. They fall back to R.drawable.avatar when the URL
     * is null or the image fails to load.
     */
    public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.avatar).showImageOnFail(R.drawable.avatar)
            .cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();

    public StudentAdapter(ActivityContext context, StudentAdapterData data) {
        this.context = context;
        addData(data);
    }

    public void clear() {
        students.clear();
        data = null;
    }

    public void addData(StudentAdapterData page) {
        // A null page, or one without a studentList, is ignored and leaves both rows and data
        // unchanged.
        if (page == null || page.studentList == null) {
            return;
        }
        // The first page after construction or clear() becomes data itself. Later pages go to its
        // addCoachPortalData.
        if (data == null) {
            data = page;
        } else {
            data.addCoachPortalData(page);
        }
        students.addAll(page.studentList.values());
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @NonNull
    @Override
    public StudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StudentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.student_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StudentViewHolder holder, int position) {
        // Binding the last row asks for the next page. For example, with 20 students, binding
        // position 19 calls loadMore, and it does so again each time that row is rebound.
        if (position >= getItemCount() - 1) {
            context.loadMore();
        }
        Student student = students.get(position);
        // When data.userList holds the student's user, that User supplies the name and avatar.
        // Otherwise the name falls back to the student's fullname and the avatar to null, which
        // shows the default image.
        User user = data.userList != null ? data.userList.get(student.user_id) : null;
        holder.name.setText(user != null ? user.getFullName() : student.fullname);
        holder.handicap.setText(String.valueOf(student.handicap));
        holder.course.setText(student.last_played.golfcourse_name);
        // A round_id of 0 leaves the score blank.
        holder.score.setText(student.last_played.round_id != 0 ? String.valueOf(student.last_played.score) : "");
        // The %SIZE% placeholder in the avatar URL is replaced with small.
        String avatar = user != null && user.avatar != null ? user.avatar.replace("%SIZE%", "small") : null;
        ImageLoader.getInstance().displayImage(avatar, holder.avatar, displayOptions);
        holder.itemView.setOnClickListener(v -> v.getContext().startActivity(FriendsProfile.createIntent(v.getContext(), student.user_id)));
    }

    public static class StudentViewHolder extends RecyclerView.ViewHolder {
        public final TextView name, handicap, course, score;
        public final ImageView avatar;

        public StudentViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtFullName);
            handicap = itemView.findViewById(R.id.txtHandicap);
            course = itemView.findViewById(R.id.txtHomeCourse);
            score = itemView.findViewById(R.id.txtScore);
            avatar = itemView.findViewById(R.id.imguser);
        }
    }
}
