/*
 * Runs a process by code. It loads the definition, generates Java source for it with
 * ProcessRuntime and compiles that source with the system Java compiler into a class folder under
 * user.dir. It then loads the class through BpmClassLoader and calls its execute method
 * reflectively. Compiled classes are cached per code together with the definition object they came
 * from, and a different definition object for the same code triggers regeneration. getProcessClass
 * is synchronized, so generation and the cache are guarded by the engine's monitor, while
 * execution in start runs outside it.
 */
package com.taobao.tbbpm.process;

import com.taobao.tbbpm.define.BpmDefineConfig;
import com.taobao.tbbpm.define.BpmDefineFactory;
import com.taobao.tbbpm.define.IBpmDefine;
import com.taobao.tbbpm.process.util.BpmClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * 流程引擎: 按流程定义生成Java代码, 编译到 BpmClassLoader.CLASS_OUTPUT, 加载后执行<br>
 * 每个流程定义生成一次; 定义重新加载(如重新发布后)时再生成
 * 
 */
public class ProcessEngine {

	/**
	 * 流程code -> 已生成的流程类
	 */
	private Map<String, ProcessClass> processClasses = new HashMap<String, ProcessClass>();

	/**
	 * 执行流程
	 * 
	 * @param code 流程code
	 * @param context 流程参数, 按 param 变量名取值
	 * @return return 变量, 按变量名
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> start(String code, Map<String, Object> context) {
		// Loads or builds the class first; definition and compile errors surface here as
		// RuntimeException before any instance is made.
		Class<?> clazz = getProcessClass(code);
		try {
			// A new instance per run, so the process variables held as fields of the generated
			// class are not shared between calls.
			Object process = clazz.newInstance();
			// A null context is replaced by an empty map because the generated code calls
			// containsKey on it; the returned map holds the return variables by name.
			return (Map<String, Object>) clazz.getMethod(ProcessRuntime.EXECUTE_METHOD, Map.class).invoke(process,
					context == null ? new HashMap<String, Object>() : context);
		} catch (InvocationTargetException e) {
			// Exceptions thrown inside execute arrive wrapped. Unchecked exceptions and errors are
			// rethrown as they are, so callers see the original type; checked exceptions are
			// wrapped with the code in the message.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException("process " + code + " failed: " + cause.getMessage(), cause);
		} catch (Exception e) {
			// Other reflective failures, such as a missing public no-arg constructor or execute
			// method, are reported as the process not being runnable.
			throw new RuntimeException("process " + code + " cannot be run: " + e.getMessage(), e);
		}
	}

	/**
	 * Reloads the definition on every call and compares it by identity with the cached one. The
	 * cache only saves work when BpmDefineFactory hands back the same object for an unchanged
	 * definition.
	 */
	private synchronized Class<?> getProcessClass(String code) {
		IBpmDefine define;
		try {
			define = BpmDefineFactory.loadBpmDefine(code, BpmDefineConfig.getLoadDefineType());
		} catch (Exception e) {
			throw new RuntimeException("cannot load process definition " + code + ": " + e.getMessage(), e);
		}
		// Only definitions of the process type can become a runnable class; other types are
		// rejected before any code is generated.
		if (!IBpmDefine.BPM_DEFINE_PROCESS.equals(define.getType())) {
			throw new RuntimeException(code + " is a " + define.getType() + ", not a process");
		}
		ProcessClass processClass = processClasses.get(code);
		// Regenerates when nothing is cached or when the loaded definition is a different object,
		// for example after a redeploy; equal content in a new object still causes a rebuild.
		if (processClass == null || processClass.define != define) {
			ProcessRuntime runtime = new ProcessRuntime(define);
			String source = runtime.generate();
			// The name comes from the definition's code and id, so the compiled file and the class
			// loaded below agree.
			String className = runtime.getClazz().getType().getFullyQualifiedName();
			compile(code, className, source);
			// 新的类加载器才会读到重新编译的类
			BpmClassLoader.clearCache();
			try {
				processClass = new ProcessClass(define, BpmClassLoader.getInstance().loadClass(className));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("compiled class of process " + code + " not found: " + className, e);
			}
			// Stored only after loading succeeds. A failed compile or load keeps any previous
			// entry, and the next call tries again.
			processClasses.put(code, processClass);
		}
		return processClass.clazz;
	}

	/**
	 * Compiles one in-memory source file into the folder named by BpmClassLoader.CLASS_OUTPUT
	 * under the working directory.
	 */
	private void compile(String code, String className, final String source) {
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		// getSystemJavaCompiler returns null on a runtime that lacks the compiler, such as a plain
		// JRE.
		if (compiler == null) {
			throw new RuntimeException("no Java compiler found, process " + code + " needs a JDK to run");
		}
		String output = System.getProperty("user.dir") + File.separator + BpmClassLoader.CLASS_OUTPUT;
		// Creates missing parent folders and does nothing if the folder exists; its result is
		// ignored, so an unwritable folder surfaces later as compile errors.
		new File(output).mkdirs();
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, Charset.forName("UTF-8"));
		JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///" + className.replace('.', '/')
				+ JavaFileObject.Kind.SOURCE.extension), JavaFileObject.Kind.SOURCE) {
			@Override
			public CharSequence getCharContent(boolean ignoreEncodingErrors) {
				return source;
			}
		};
		// -proc:none skips annotation processing and -nowarn keeps warnings out. The class path is
		// that of the running program, so generated code can use its types.
		List<String> options = Arrays.asList("-d", output, "-classpath", getClassPath(), "-proc:none", "-nowarn");
		// A null writer sends compiler output other than diagnostics to System.err; null classes
		// means no classes are given for annotation processing.
		boolean success = compiler.getTask(null, fileManager, diagnostics, options, null, Arrays.asList(file)).call();
		try {
			fileManager.close();
		} catch (IOException e) {
			// nothing to release
		}
		if (!success) {
			// The source is split into lines so each error can quote the generated line.
			// Diagnostic lines start at 1, hence line - 1. NOPOS (-1) or an out-of-range number
			// skips the quote.
			String[] lines = source.split("\n");
			StringBuilder msg = new StringBuilder("generated code of process " + code + " does not compile:");
			for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
				// Only errors go into the message; warnings and notes are left out.
				if (d.getKind() == Diagnostic.Kind.ERROR) {
					long line = d.getLineNumber();
					msg.append("\nline ").append(line).append(": ").append(d.getMessage(null));
					if (line > 0 && line <= lines.length) {
						msg.append("\n    ").append(lines[(int) line - 1].trim());
					}
				}
			}
			throw new RuntimeException(msg.toString());
		}
	}

	/**
	 * 运行中程序的类路径: 类加载器的URL和 java.class.path, 连同jar清单中的 Class-Path (Surefire 的类路径可能只是这样一个jar)
	 */
	private static String getClassPath() {
		// LinkedHashSet keeps first-seen order, with class loader URLs before java.class.path.
		Set<String> entries = new LinkedHashSet<String>();
		// Walks from this class's loader up the parent chain. Only URLClassLoader exposes its
		// URLs, and on newer JDKs the application loader is not one, which java.class.path below
		// covers.
		for (ClassLoader cl = ProcessEngine.class.getClassLoader(); cl != null; cl = cl.getParent()) {
			if (cl instanceof URLClassLoader) {
				for (URL url : ((URLClassLoader) cl).getURLs()) {
					addClassPathEntry(entries, url);
				}
			}
		}
		// Empty segments, as from a trailing separator, are skipped.
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (path.length() > 0) {
				addClassPathEntry(entries, new File(path));
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String entry : entries) {
			if (sb.length() > 0) {
				sb.append(File.pathSeparator);
			}
			sb.append(entry);
		}
		return sb.toString();
	}

	private static void addClassPathEntry(Set<String> entries, URL url) {
		// Only file URLs can be local entries. toURI fails on URLs with characters a URI does not
		// allow, and those are skipped too.
		if ("file".equals(url.getProtocol())) {
			try {
				addClassPathEntry(entries, new File(url.toURI()));
			} catch (Exception e) {
				// not a local file
			}
		}
	}

	private static void addClassPathEntry(Set<String> entries, File file) {
		// Stops when the file is missing, was seen already, or is a folder; folders are still
		// recorded as entries by the add. The seen check also ends recursion through jars whose
		// manifests point at each other.
		if (!file.exists() || !entries.add(file.getAbsolutePath()) || !file.isFile()) {
			return;
		}
		try {
			JarFile jar = new JarFile(file);
			try {
				Manifest manifest = jar.getManifest();
				// A jar without a manifest, or a manifest without Class-Path, adds nothing more.
				String classPath = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
				if (classPath != null) {
					// Class-Path lists space-separated URLs relative to the jar's own location, so
					// lib/a.jar in /x/app.jar resolves to /x/lib/a.jar.
					for (String entry : classPath.trim().split("\\s+")) {
						addClassPathEntry(entries, new URL(file.toURI().toURL(), entry));
					}
				}
			} finally {
				jar.close();
			}
		} catch (IOException e) {
			// not a jar
		}
	}

	/**
	 * Pairs a compiled class with the exact definition object it was generated from, which
	 * getProcessClass compares by identity.
	 */
	private static class ProcessClass {
		private final IBpmDefine define;
		private final Class<?> clazz;

		ProcessClass(IBpmDefine define, Class<?> clazz) {
			this.define = define;
			this.clazz = clazz;
		}
	}
}
