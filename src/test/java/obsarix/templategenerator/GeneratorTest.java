/*
 * Tests the generator end to end. Each test writes a config for the language "junit" and a message
 * file under a temporary root, then either runs Main or initializes MessageManager directly.
 * Generated files are read from output/junit relative to the working directory, and deleteOutput
 * removes them after each test. The fixture maps int to i32/I32, sets default package p, and names
 * type and message outputs after the item and the global output all.txt.
 */
package obsarix.templategenerator;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obsarix.templategenerator.managers.MessageManager;
import obsarix.templategenerator.vo.MessageVO;
import obsarix.templategenerator.vo.VariableVO;

public class GeneratorTest
{
	private static final String LANG="junit";
	/**
	 * Type A carries pkg and id attributes, while B refers to A and to the unmapped String.
	 */
	private static final String TYPES="<type name=\"A\" pkg=\"sub\" id=\"7\"><var name=\"x\" type=\"int\" hash=\"h1\"/></type>"
		+"<type name=\"B\"><var name=\"a\" type=\"A\"/><var name=\"s\" type=\"String\"/></type>";
	private static final String MESSAGES="<message name=\"M\" url=\"/m\" responseType=\"A\"><var name=\"n\" type=\"int\" hash=\"h2\"/></message>";
	
	@TempDir
	Path root;
	
	@AfterEach
	void deleteOutput() throws IOException
	{
		// Output goes under the working directory, not the temporary root, so it must be removed
		// explicitly.
		Path out=Path.of("output", LANG);
		if(Files.exists(out))
			try(Stream<Path> paths=Files.walk(out))
			{
				// Reverse order visits children before their parent, because File.delete only
				// removes empty directories.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
	}
	
	private void writeRoot(String types,String messages,String typeTpl,String messageTpl,String globalTpl) throws IOException
	{
		// Repeated calls overwrite the same files, which lets badInputThrowsErrorNamingTheCulprit
		// reuse one root for several cases.
		Path config=Files.createDirectories(root.resolve("configs/"+LANG));
		Files.writeString(config.resolve("config.xml"), "<config><type-map><type from=\"int\" to=\"i32\" upper=\"I32\"/></type-map>"
			+"<templates defaultPKG=\"p\"><template field=\"type\" file=\"type.tpl\" saveName=\"${@name}.txt\"/>"
			+"<template field=\"message\" file=\"message.tpl\" saveName=\"${@name}.txt\"/>"
			+"<template field=\"global\" file=\"global.tpl\" saveName=\"all.txt\"/></templates></config>");
		Files.writeString(config.resolve("type.tpl"), typeTpl);
		Files.writeString(config.resolve("message.tpl"), messageTpl);
		Files.writeString(config.resolve("global.tpl"), globalTpl);
		Files.createDirectories(root.resolve("messages"));
		Files.writeString(root.resolve("messages/m.xml"), "<root><types>"+types+"</types><messages>"+messages+"</messages></root>");
	}
	
	private void generate(String types,String messages,String typeTpl,String messageTpl,String globalTpl) throws Exception
	{
		writeRoot(types, messages, typeTpl, messageTpl, globalTpl);
		run();
	}
	
	private void run() throws Exception
	{
		Main.main(new String[]{root.toString(), LANG});
	}
	
	private static String read(String path) throws IOException
	{
		return Files.readString(Path.of("output", LANG, path));
	}
	
	@Test
	void generateWritesTypeMessageAndGlobalFiles() throws Exception
	{
		generate(TYPES, MESSAGES,
			"${@pkg}|${@id}|$[for ${v} in ${@variables}]${v.@name}:${v.@type}/${v.@typeUpper}/${v.@hash};$[end for]|${@global.@timestamp}",
			"${@url}|${@responseType.@name}|$[for ${v} in ${@variables}]${v.@name}#${v.@hash};$[end for]|$[for ${v} in ${@responseType.@variables}]${v.@name}$[end for]",
			"$[for ${t} in ${@types}]${t.@name}($[for ${v} in ${t.@variables}] ${v.@name}$[end for]$[for ${v} in ${t.@variables}]/${v.@isArray}$[end for])$[end for]|$[for ${m} in ${@messages}]${m.@name}$[end for]|${@timestamp}");
		
		// The output path and ${@pkg} join default package p with pkg sub as p.sub. The type of x
		// is mapped to i32/I32, and its hash is h1.
		assertTrue(read("p/sub/A.txt").matches("p\\.sub\\|7\\|x:i32/I32/h1;\\|\\d+"), read("p/sub/A.txt"));
		// B has no pkg, id or hash, so those render empty. A and String are not in the type map,
		// so both type and upper pass through unchanged.
		assertTrue(read("p/B.txt").matches("\\|\\|a:A/A/;s:String/String/;\\|\\d+"), read("p/B.txt"));
		// responseType resolves to type A, so the inner loop lists A's variable x.
		assertEquals("/m|A|n#h2;|x", read("p/M.txt"));
		assertTrue(read("p/all.txt").matches("A\\( x/false\\)B\\( a s/false/false\\)\\|M\\|\\d+"), read("p/all.txt"));
	}
	
	@Test
	void ifElseIfElseAndNestedIf() throws Exception
	{
		// Type int/int[] declares a map whose value is an array, while int/int declares a map that
		// is not an array.
		generate("<type name=\"A\"><var name=\"m\" type=\"int/int[]\"/><var name=\"k\" type=\"int/int\"/>"
				+"<var name=\"a\" type=\"int[]\"/><var name=\"x\" type=\"int\"/></type>", "",
			"$[for ${v} in ${@variables}]${v.@name}=$[if ${v.@isMap}]map$[if ${v.@isArray}][]$[end if]$[else if ${v.@isArray}]arr$[else]one$[end if];$[end for]",
			"", "");
		
		// m takes the map branch and the nested if appends [], k is a map only, a falls to else
		// if, and x falls to else.
		assertEquals("m=map[];k=map;a=arr;x=one;", read("p/A.txt"));
	}
	
	@Test
	void varTypesAndExtraAttributes() throws Exception
	{
		writeRoot("<type name=\"A\" pkg=\"q\" id=\"7\"><var name=\"a\" type=\"T[]\"/><var name=\"m\" type=\"K/V\"/>"
			+"<var name=\"ma\" type=\"K/V[]\"/><var name=\"e\" type=\"[]\"/></type>", "", "", "", "");
		// Only MessageManager is initialized here, so the parsed value objects can be inspected
		// without generating anything.
		MessageManager.getInstance().initialize(root.toString());
		
		MessageVO type=MessageManager.getInstance().getTypeByName("A");
		// pkg is not counted among the extra attributes; id is the only one.
		assertEquals(1, type.attrs.size());
		assertEquals("id", type.attrs.get(0).getName());
		List<VariableVO> vars=type.variables;
		assertVar(vars.get(0), null, "T", true);
		assertVar(vars.get(1), "K", "V", false);
		assertVar(vars.get(2), "K", "V", true);
		// A bare [] stays the type itself and is not marked as an array.
		assertVar(vars.get(3), null, "[]", false);
	}
	
	private static void assertVar(VariableVO var,String keyType,String type,boolean isArray)
	{
		assertEquals(keyType, var.keyType);
		assertEquals(type, var.type);
		assertEquals(isArray, var.isArray);
	}
	
	@Test
	void badInputThrowsErrorNamingTheCulprit() throws Exception
	{
		writeRoot("<type name=\"A\"><var name=\"x\"/></type>", "", "", "", "");
		// A var without a type makes the error quote that element's name.
		assertTrue(assertThrows(Error.class, () -> MessageManager.getInstance().initialize(root.toString())).getMessage().contains("name=\"x\""));
		
		writeRoot("<type name=\"A\"/><type name=\"A\"/>", "", "", "", "");
		// A duplicate type name gives an error that ends with ":A".
		assertTrue(assertThrows(Error.class, () -> MessageManager.getInstance().initialize(root.toString())).getMessage().endsWith(":A"));
		
		writeRoot("<type name=\"A\"><var name=\"x\" type=\"Nope\"/></type>", "", "", "", "");
		assertTrue(assertThrows(Error.class, this::run).getMessage().contains("Nope"));
		
		writeRoot("", "<message name=\"M\" responseType=\"Gone\"/>", "", "", "");
		assertTrue(assertThrows(Error.class, this::run).getMessage().contains("Gone"));
		
		// An unresolvable loop source is reported by its expression text.
		writeRoot("", "", "", "", "$[for ${t} in ${@missing.list}]x$[end for]");
		assertTrue(assertThrows(Error.class, this::run).getMessage().contains("@missing.list"));
	}
}
