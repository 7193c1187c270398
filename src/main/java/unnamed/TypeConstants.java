/*
 * Fixed TypeInfo.TypeSort values, each pairing a type name with a numeric code from 0 to 4 and a
 * one-character tag.
 */
package unnamed;

public interface TypeConstants {

    TypeInfo.TypeSort TOP_TYPE = new TypeInfo.TypeSort("*top*", 0, ' ');

    TypeInfo.TypeSort INT_TYPE = new TypeInfo.TypeSort("int", 1, 'I');

    TypeInfo.TypeSort FLOAT_TYPE = new TypeInfo.TypeSort("float", 2, 'F');

    TypeInfo.TypeSort DOUBLE_TYPE = new TypeInfo.TypeSort("double", 3, 'D');

    TypeInfo.TypeSort LONG_TYPE = new TypeInfo.TypeSort("long", 4, 'J');

}
