package brasalio;

import java.util.ArrayList;
import java.util.List;

public class SimpleUtility {

    /**
     * Splits s at every c. Empty fields are kept, also at either end: "a//b/" gives "a", "", "b", "".
     */
    public static String[] splitStringByChar(String s, char c) {
        List<String> fields = new ArrayList<String>();
        int start = 0;
        int pos;
        while ((pos = s.indexOf(c, start)) >= 0) {
            fields.add(s.substring(start, pos));
            start = pos + 1;
        }
        fields.add(s.substring(start));
        return fields.toArray(new String[fields.size()]);
    }
}
