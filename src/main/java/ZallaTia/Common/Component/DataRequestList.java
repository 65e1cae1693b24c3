/*
 * A named ArrayList of IDataRequest, used as one action's request list.
 */
package ZallaTia.Common.Component;

import java.util.ArrayList;

public class DataRequestList extends ArrayList<IDataRequest> {

    private static final long serialVersionUID = 2869148205150914834L;

}
