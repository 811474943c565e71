/*
 * Serializable record of one category: id, title, total, whether it has children, icon url and
 * version.
 */
package valmefen.babystory.entity;

import java.io.Serializable;

public class CategoryEntity implements Serializable {
	public int id;
	public String title;
	public int total;
	public boolean hasChild;
	public String iconUrl;
	public int version;
}
