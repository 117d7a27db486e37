/*
 * Declares a contract for objects that write their state to a binary DataOutputStream and read it
 * back from a DataInputStream.
 */
package net.cybelia.radio.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface IDataCache {

    public void saveData(DataOutputStream out);

    public void loadData(DataInputStream in);

}
