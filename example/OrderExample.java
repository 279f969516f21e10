import com.taobao.tbbpm.define.BpmDefineConfig;
import com.taobao.tbbpm.define.BpmDefineFactory;
import com.taobao.tbbpm.process.ProcessEngineFactory;
import com.taobao.tbbpm.svg.GraphFactory;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * The library's example: runs the process example/order.bpm with the amount and customer level
 * given on the command line, prints the returned map and writes the process as order.svg.
 * Usage: OrderExample amount [level]
 */
public class OrderExample {

	public static void main(String[] args) throws Exception {
		Map<String, Object> context = new HashMap<String, Object>();
		// A non-numeric amount makes Integer.valueOf throw NumberFormatException. With no
		// arguments the amount is 120 and "level" stays unset.
		context.put("amount", Integer.valueOf(args.length > 0 ? args[0] : "120"));
		if (args.length > 1) {
			context.put("level", args[1]);
		}
		System.out.println(ProcessEngineFactory.getProcessEngine().start("example.order", context));

		String svg = GraphFactory.getGraphManager(
				BpmDefineFactory.loadBpmDefine("example.order", BpmDefineConfig.getLoadDefineType())).draw();
		// draw() declares its document GBK
		Writer out = new OutputStreamWriter(new FileOutputStream("order.svg"), "GBK");
		// The writer is closed in finally, so the file is released even when write throws.
		try {
			out.write(svg);
		} finally {
			out.close();
		}
		System.out.println("wrote order.svg");
	}
}
