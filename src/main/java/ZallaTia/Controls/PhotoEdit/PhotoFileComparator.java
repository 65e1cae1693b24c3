/*
 * Orders photo files by ascending sequence number, with equal sequences comparing as zero;
 * PhotoEditView.setDataSource sorts its collection with it.
 */
package ZallaTia.Controls.PhotoEdit;

import ZallaTia.Common.Files.IBinaryFile;

import java.util.Comparator;

public class PhotoFileComparator implements Comparator<IBinaryFile> {

    @Override
    public int compare(IBinaryFile o1, IBinaryFile o2) {
        int number1 = o1.getSequence();
        int number2 = o2.getSequence();
        return number1 > number2 ? 1 : (number1 < number2 ? -1 : 0);
    }

}
