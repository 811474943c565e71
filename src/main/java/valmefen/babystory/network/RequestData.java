/*
 * Holds one POST request: the action name, the ordered arguments sent as Arg1..ArgN, the client OS
 * string and the creation time.
 */
package valmefen.babystory.network;

import android.os.Build;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class RequestData implements Serializable {
	public Date createdTime = new Date(); // 创建时间
	public ArrayList args = new ArrayList(); // 请求数据
	public String action; // 请求接口
	public String clientOs = "Android " + Build.VERSION.RELEASE;
	

	public Object getArg(int index) {
		return args.get(index);
	}

	public void addArg(Object i) {
		this.args.add(i);
	}

}
