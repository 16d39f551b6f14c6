/*
 * Checks how ParameterDescriptor.load maps a string map onto its fields. "label" and "class_name"
 * fill label and className, and an absent "parameter" leaves parameter null. A missing label makes
 * load throw MediationServerParameters.MappingException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.ads.mediation.MediationServerParameters;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParameterDescriptorTest {

    @Test
    public void labelAndClassNameAreRequiredParameterIsNot() throws Exception {
        Map<String, String> values = new HashMap<>();
        values.put("label", "House");
        values.put("class_name", "com.example.Ads");
        ParameterDescriptor descriptor = new ParameterDescriptor();
        descriptor.load(values);
        assertEquals("House", descriptor.label);
        assertEquals("com.example.Ads", descriptor.className);
        assertNull(descriptor.parameter);

        // The same map without "label" must be refused, even though class_name is still there.
        values.remove("label");
        assertThrows(MediationServerParameters.MappingException.class, () -> new ParameterDescriptor().load(values));
    }
}
