/*
 * Checks the SAMLRequest readers in Util on messages built the way a service provider sends them,
 * covering each binding and a damaged one. The issuer and the assertion consumer URL must come out
 * the same whether the request is plain base64 (POST) or deflated (GET), and a null request gives
 * null.
 */
package com.cylalor.authenticationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cylalor.authenticationmanager.utility.idp.Util;

import java.util.Arrays;
import java.util.zip.DataFormatException;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

/** Reading a SAMLRequest as the HTTP-POST and HTTP-Redirect bindings send it. */
public class UtilTest {

    @Test
    public void theIssuerAndTheConsumerServiceAreReadFromBothBindings() throws Exception {
        for (boolean redirect : new boolean[] {false, true}) {
            String samlRequest = WebTestBase.authnRequest("urn:test:wiki", redirect);
            String method = redirect ? "GET" : "POST";
            assertEquals("urn:test:wiki", Util.extractParamFromSAMLString(samlRequest, "Issuer", method));
            assertEquals("http://sp.test/acs", Util.extractAssertionConsumerServiceURL(samlRequest, method));
        }
        assertNull(Util.extractParamFromSAMLString(null, "Issuer", "POST"));
    }

    /**
     * Halving the deflated bytes leaves a stream with no final block, which must be rejected with
     * DataFormatException rather than read as a shorter request.
     */
    @Test(expected = DataFormatException.class)
    public void aRedirectRequestCutShortIsRefused() throws Exception {
        byte[] deflated = Base64.decodeBase64(WebTestBase.authnRequest("urn:test:wiki", true));
        Util.extractParamFromSAMLString(Base64.encodeBase64String(Arrays.copyOf(deflated, deflated.length / 2)),
                "Issuer", "GET");
    }
}
