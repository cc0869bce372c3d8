/*
 * For each operation name, loads the FlowItem and CodeGen classes of the matching subpackage by
 * reflection and generates the data-node action text. All actions are then compiled together in
 * one class with the system Java compiler against the test class path. A second test checks that a
 * constant holding quotes is escaped into one Java string literal.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.callflow.extension.DataConnectorCodeGenerator;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * D17: each Oceana operation's item, as the dataConnector extension pairs its ModelClass and
 * CodeGenerator, generates a Data-node action that compiles against the runtime operations (009).
 */
class CodeGenTest {

    /**
     * Each name is a subpackage of this test's package that holds a FlowItem and a CodeGen class;
     * an operation left out of this list is not checked.
     */
    private static final String[] OPS = { "createcontextschema", "findcustomerid", "getcontextschema",
            "getcurrentworkrequestcustomerjourney", "getcustomerhistory", "getcustomerjourneybycustomerid",
            "getservicemap", "jsonbuilder", "jsonparser", "updatecontextschema", "updatejourney" };

    @Test
    void generatedActionsCompileAgainstRuntimeOperations(@TempDir Path dir) throws Exception {
        // The generated lines call actions.add, so they are wrapped in a method whose parameter is
        // named actions.
        StringBuilder src = new StringBuilder("public class Gen { void run(java.util.List<Object> actions) {\n");
        for (String op : OPS) {
            String pkg = getClass().getPackage().getName() + "." + op + ".";
            DataConnectorFlowItem item = (DataConnectorFlowItem) Class.forName(pkg + "FlowItem")
                    .getDeclaredConstructor().newInstance();
            // the property sheet stores false on first show (jsonbuilder.EditPart)
            item.setProperty("jsonbuilder.force.array", "false");
            // Every item gets the same two properties before its code is generated.
            item.setProperty("param1.isconstant", "host.example");
            DataConnectorCodeGenerator gen = (DataConnectorCodeGenerator) Class.forName(pkg + "CodeGen")
                    .getDeclaredConstructor().newInstance();
            String action = gen.generateConnectorItem(item, 2).toString();
            assertTrue(action.contains("actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations."), action);
            src.append(action).append('\n');
        }
        Path file = dir.resolve("Gen.java");
        Files.writeString(file, src.append("}}").toString());

        // Under surefire the test class path is in surefire.test.class.path; otherwise
        // java.class.path is used, so the generated code can see the runtime operation classes.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // getSystemJavaCompiler returns null on a runtime that ships no compiler, so this test
        // needs a JDK.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // -proc:none turns off annotation processing, compiler messages go to err, and a return
        // code of 0 means the source compiled.
        int rc = javac.run(null, null, err, "-proc:none", "-cp", cp, "-d", dir.toString(), file.toString());
        // On failure the message holds the whole generated source followed by the compiler output.
        assertEquals(0, rc, src + "\n" + err);
    }

    @Test
    void constantWithQuoteStaysOneStringLiteral() {
        DataConnectorFlowItem item = new com.jaltatia.sce.pdc.oceanaservices.ui.callflow.jsonbuilder.FlowItem();
        item.setProperty("jsonbuilder.force.array", "false");
        item.setProperty("param3.constant", "say \"hi\"");
        String action = new com.jaltatia.sce.pdc.oceanaservices.ui.callflow.jsonbuilder.CodeGen().generateConnectorItem(item, 0).toString();
        // The expected text is the constant written as one Java literal with its inner quotes
        // escaped, followed by the comma before the next argument.
        assertTrue(action.contains("\"say \\\"hi\\\"\", "), action);
    }
}
