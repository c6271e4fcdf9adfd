/*
 * Drives a servlet without a container. The constructor parses the query into parameters, builds
 * proxy request and response objects and calls service, returning once it has run with the headers
 * and body left in the public fields. sql runs statements through DatabaseManagerPostgres.
 */
package models.results;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import models.results.common.DatabaseManagerPostgres;

/**
 * Calls a servlet's service method with a request carrying the parameters of a query string
 * and keeps the headers and the body of the response.
 */
public class ServletCall
{
    public final Map<String, String> headers = new HashMap<String, String>();
    public final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public ServletCall(HttpServlet servlet, String query) throws Exception
    {
        final Map<String, String> parameters = new HashMap<String, String>();
        // Each pair must contain "=", else nameValue[1] throws, and an empty query fails the same
        // way. Values are URL-decoded and a repeated name keeps its last value, so "a=1&b=x%20y"
        // gives a → 1 and b → "x y".
        for (String pair : query.split("&"))
        {
            String[] nameValue = pair.split("=", 2);
            parameters.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        // Every written byte goes to body. Writes never block, and a write listener is ignored.
        final ServletOutputStream out = new ServletOutputStream()
        {
            public void write(int b)
            {
                body.write(b);
            }

            public boolean isReady()
            {
                return true;
            }

            public void setWriteListener(WriteListener listener)
            {
            }
        };
        // Only getParameter is answered. Every other method returns null, which a proxy cannot
        // turn into a primitive return value, so the servlet must not call such methods.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class },
                (proxy, method, args) -> method.getName().equals("getParameter") ? parameters.get(args[0]) : null);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) ->
                {
                    // getOutputStream always returns the same stream. setHeader and setContentType
                    // are recorded, the latter under Content-Type, and each replaces an earlier
                    // value for the same name.
                    if (method.getName().equals("getOutputStream"))
                        return out;
                    if (method.getName().equals("setHeader"))
                        headers.put((String) args[0], (String) args[1]);
                    if (method.getName().equals("setContentType"))
                        headers.put("Content-Type", (String) args[0]);
                    return null;
                });
        servlet.service(request, response);
    }

    /** Executes the statements on a local PostgreSQL database as gsim; answers the first column of the last one's first row. */
    public static String sql(String db, String... statements) throws Exception
    {
        try (Connection con = DatabaseManagerPostgres.getInstance().getConnection(db, "gsim", "");
                Statement s = con.createStatement())
        {
            for (String statement : statements)
            {
                s.execute(statement);
            }
            ResultSet res = s.getResultSet();
            return res != null && res.next() ? res.getString(1) : null;
        }
    }
}
