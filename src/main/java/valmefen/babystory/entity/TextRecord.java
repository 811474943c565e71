/*
 * A serializable record of four text fields that default to empty strings rather than null.
 */
package valmefen.babystory.entity;

import java.io.Serializable;

public class TextRecord implements Serializable {
    public String title = "";
    public String subtitle = "";
    public String summary = "";
    public String link = "";
}
