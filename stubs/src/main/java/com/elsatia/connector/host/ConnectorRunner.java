/*
 * Stand-in for the host runtime, which loads a connector through its SDK: its part that builds an
 * operation's context from a settings file, runs the connector's execute operation on documents
 * and prints their results.
 */
package com.elsatia.connector.host;

import com.elsatia.connector.api.AtomConfig;
import com.elsatia.connector.api.AtomProxyConfig;
import com.elsatia.connector.api.ObjectData;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.api.OperationResponse;
import com.elsatia.connector.api.PropertyMap;
import com.elsatia.connector.util.BaseConnector;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Runs a connector's execute operation on one document per file. The settings name the connector
 * class (connector) and the HTTP method (operationType); keys under connection., operation. and
 * proxy. are the connection's, the operation's and the host's proxy settings; keys under
 * document.&lt;file name&gt;. are that document's properties, such as path and requestHeaders.Name.
 */
public final class ConnectorRunner
{
    private static final String EMPTY_DOCUMENT_ID = "empty";

    private ConnectorRunner()
    {
    }

    /**
     * Usage: ConnectorRunner settings.properties [document ...]. Prints each document's results;
     * an exception that escapes the operation is printed on one line, with exit status 1.
     */
    public static void main(String[] args) throws IOException
    {
        if (args.length == 0)
        {
            System.err.println("usage: ConnectorRunner <settings.properties> [document ...]");
            System.exit(2);
        }
        List<Path> files = new ArrayList<>();
        for (int i = 1; i < args.length; i++)
        {
            files.add(Paths.get(args[i]));
        }
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args[0])))
        {
            settings.load(reader);
        }
        PropertyMap settingsMap = new PropertyMap();
        settings.stringPropertyNames().forEach(key -> settingsMap.put(key, settings.getProperty(key).trim()));
        try
        {
            print(run(settingsMap, files), System.out);
        }
        catch (Exception e)
        {
            System.err.println("error: " + e);
            System.exit(1);
        }
    }

    /**
     * Creates the connector that the settings name and executes its operation on one document per
     * file (its id the file's name), or on one empty document when there is no file.
     *
     * @return the documents' results
     * @throws Exception if a file cannot be read, the connector cannot be created, or an exception
     *         escapes the operation
     */
    public static OperationResponse run(PropertyMap settings, List<Path> files) throws Exception
    {
        List<ObjectData> documents = new ArrayList<>();
        for (Path file : files)
        {
            String id = file.getFileName().toString();
            documents.add(new ObjectData(id, Files.readAllBytes(file), settings.getCustomProperties("document." + id)));
        }
        if (documents.isEmpty())
        {
            documents.add(new ObjectData(EMPTY_DOCUMENT_ID, new byte[0], settings.getCustomProperties("document." + EMPTY_DOCUMENT_ID)));
        }
        OperationContext context = new OperationContext(settings.getProperty("operationType"),
                settings.getCustomProperties("connection"), settings.getCustomProperties("operation"),
                new AtomConfig(new AtomProxyConfig(settings.getCustomProperties("proxy"))));
        BaseConnector connector = (BaseConnector) Class.forName(settings.getProperty("connector"))
                .getDeclaredConstructor().newInstance();
        OperationResponse response = new OperationResponse();
        connector.createOperation(context).execute(documents::iterator, response);
        return response;
    }

    private static void print(OperationResponse response, PrintStream out)
    {
        for (OperationResponse.Result result : response.getResults())
        {
            out.println(result.getInput().getUniqueId() + ": " + result.getStatus()
                    + (result.getStatusCode() == null ? "" : " " + result.getStatusCode()) + " " + result.getStatusMessage());
            if (result.getMetadata() != null)
            {
                for (Map.Entry<String, Map<String, String>> group : result.getMetadata().getTrackedGroups().entrySet())
                {
                    group.getValue().forEach((name, value) -> out.println("  " + group.getKey() + "." + name + ": " + value));
                }
            }
            out.println(result.getPayloadText());
        }
    }
}
