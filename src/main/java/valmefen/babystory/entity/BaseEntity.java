/*
 * Converts an untyped value to an Integer by parsing its string form, and passes null through as
 * null.
 */
package valmefen.babystory.entity;

public class BaseEntity {
    protected static Integer toInteger(Object value) {
        return value == null ? null : Integer.valueOf(Integer.parseInt(value.toString()));
    }
}
