/*
 * A message's sender or the user of a MessagingStyle, turned into a platform Person when built.
 */
package unnamed;

import android.app.Person;
import android.graphics.drawable.Icon;

public final class CompatPerson {
    public CharSequence name;
    public Icon icon;
    public String uri;
    public String key;
    public boolean bot;
    public boolean important;

    /**
     * Copies all six fields onto a new platform Person; each call builds a fresh one.
     */
    public Person toPerson() {
        return new Person.Builder().setName(this.name).setIcon(this.icon).setUri(this.uri).setKey(this.key).setBot(this.bot).setImportant(this.important).build();
    }

    /**
     * The reverse of toPerson: the six values are read straight off the Person, so a round trip
     * keeps name, icon, uri, key and the two flags.
     */
    public static CompatPerson fromPerson(Person person) {
        CompatPerson compat = new CompatPerson();
        compat.name = person.getName();
        compat.icon = person.getIcon();
        compat.uri = person.getUri();
        compat.key = person.getKey();
        compat.bot = person.isBot();
        compat.important = person.isImportant();
        return compat;
    }
}
