/*
 * Checks that Resource.signData refuses a request whose referer page is not accepted, and that
 * getExample still answers. The request is a dynamic proxy, so no servlet container is needed.
 */
package com.dalsadex.pki.server;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The web service. This build licenses no host, so signdata refuses every page.
 */
public class ResourceTest {

    @Test
    public void signDataRefusesAnUnlicensedPage() throws Exception {
        Resource resource = new Resource();
        // The proxy answers getHeader("referer"), matched in any letter case, with a localhost
        // page URL. It returns null for every other call, so signData sees only that one header.
        resource.req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getHeader")
                        && "referer".equalsIgnoreCase((String) args[0]) ? "http://localhost:8080/page.html" : null);
        JSONObject answer = new JSONObject(resource.signData(
                "{\"methodName\":\"encryptPAN\",\"ServerDate\":\"12/12/2026 10:00 +0000\",\"pan\":\"ABCDE1234F\"}"));
        // The refusal comes back as JSON with the message "URL Invalid" and a flag that is the
        // string "false", not a boolean.
        assertEquals("URL Invalid", answer.get("msg"));
        assertEquals("false", answer.get("flag"));
        assertEquals("Success! it is working", resource.getExample());
    }
}
