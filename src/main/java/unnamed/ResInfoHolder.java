/*
 * Holds a public list of resource infos, which starts null until a caller assigns it.
 */
package unnamed;

import com.wantu.model.res.TResInfo;

import java.util.ArrayList;

public class ResInfoHolder {
    public ArrayList<TResInfo> resInfos;

    public ResInfoHolder() {

    }


}
