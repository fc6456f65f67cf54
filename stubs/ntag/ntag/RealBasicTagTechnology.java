/*
 * Part of the stand-in tag: an empty shadow that replaces Robolectric's own one for
 * BasicTagTechnology, which fakes connect and close. With it the real NfcA and MifareUltralight
 * code talks to NtagI2cTag. robolectric.properties registers it for every test.
 */
package ntag;

import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class RealBasicTagTechnology {
}
