/*
 * A contact with a name, its numbers and emails, and a selected value, ordered by name.
 */
package org.melriria.game.data.model;

public class Contact extends BaseUserContact {
    private static final long serialVersionUID = -1226582513229930489L;
    public static final Creator<Contact> CREATOR = new Creator<>(Contact.class);
    public String name;
    public String[] numbers = {};
    public String[] emails = {};
    public String selected;

    /**
     * Names that start with a letter sort before all others, and within each group names compare
     * case-insensitively. So "bob" comes before "#1", and "Amy" comes before "bob". A non-Contact
     * compares as equal.
     */
    @Override
    public int compareTo(Object o) {
        if (!(o instanceof Contact))
            return 0;

        if (Character.isLetter(this.name.charAt(0))) {
            if (Character.isLetter((((Contact) o)).name.charAt(0)))
                return this.name.compareToIgnoreCase((((Contact) o)).name);
            return -1;
        }
        else {
            if (Character.isLetter((((Contact) o)).name.charAt(0)))
                return 1;
            return this.name.compareToIgnoreCase((((Contact) o)).name);
        }
    }

    @Override
    public String getFullName() {
        return name;
    }

    /**
     * Every contact reports id 0.
     */
    @Override
    public long getId() {
        return 0;
    }
}
