package rtmservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for the RTM tile service: answers GET /rtm/RTMService/tile?source=&tx=&ty= with
 * version= or changesSince= on 127.0.0.1, from the links of a text file (stubs/tiles.txt), as a
 * binary level-13 tile in the layout that the client's parsers read.
 */
public class RTMTileService
{
	private static final int LEVEL = 13;

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/tiles.txt");
		System.out.println("RTM tile service stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/rtm/RTMService/tile");
	}

	public static HttpServer start(int port, String dataFile) throws IOException
	{
		final List<String[]> lines = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(dataFile)))
		{
			if (line.trim().length() > 0 && !line.startsWith("#"))
				lines.add(line.trim().split("\\s+"));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/rtm/RTMService/tile", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				int status = 200;
				byte[] body;
				try
				{
					HashMap<String, String> params = new HashMap<String, String>();
					for (String param : exchange.getRequestURI().getRawQuery().split("&"))
					{
						String[] keyValue = param.split("=", 2);
						params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
					}
					body = tile(lines, params);
				}
				catch (RuntimeException e)
				{
					status = 400;
					body = e.toString().getBytes("UTF-8");
				}
				exchange.sendResponseHeaders(status, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * The links of the source whose first point lies in the tile, each as its newest line not
	 * after version (empty: the newest); with changesSince, the links whose newest line is after it.
	 */
	private static byte[] tile(List<String[]> lines, HashMap<String, String> params)
	{
		String source = params.get("source");
		int tx = Integer.parseInt(params.get("tx"));
		int ty = Integer.parseInt(params.get("ty"));
		String version = params.get("version");
		String since = params.get("changesSince");

		LinkedHashMap<String, String[]> newest = new LinkedHashMap<String, String[]>();
		for (String[] line : lines)
		{
			if (!line[0].equals(source))
				continue;
			if (since == null && version != null && version.length() > 0 && line[1].compareTo(version) > 0)
				continue;
			if (newest.get(line[2]) == null || newest.get(line[2])[1].compareTo(line[1]) < 0)
				newest.put(line[2], line);
		}

		double lowerLeftLat = ty * 180.0 / (2 << (LEVEL - 1)) - 90.0;
		double lowerLeftLon = tx * 360.0 / (2 << LEVEL) - 180.0;
		ByteArrayOutputStream[] contents = { new ByteArrayOutputStream(), new ByteArrayOutputStream(), new ByteArrayOutputStream() };
		long tileVersion = 0;
		for (String[] link : newest.values())
		{
			if (since != null && link[1].compareTo(since) <= 0)
				continue;
			if ((int) ((Double.parseDouble(link[11]) + 180.0) * (2 << LEVEL) / 360.0) != tx
					|| (int) ((Double.parseDouble(link[10]) + 90.0) * (2 << (LEVEL - 1)) / 180.0) != ty)
				continue;
			tileVersion = Math.max(tileVersion, Long.parseLong(link[1].replace("Q", "")));

			int functionalClass = Integer.parseInt(link[5]);
			int direction = Integer.parseInt(link[6]);
			int fromSpeedLimit = Integer.parseInt(link[7]);
			int toSpeedLimit = Integer.parseInt(link[8]);
			int unit = Integer.parseInt(link[9]);

			// content 0: per point a lon word and a lat word, offsets in 1e-5 degrees
			for (int p = 10; p < link.length; p += 2)
			{
				int lat = (int) Math.round((Double.parseDouble(link[p]) - lowerLeftLat) * 100000);
				int lon = (int) Math.round((Double.parseDouble(link[p + 1]) - lowerLeftLon) * 100000);
				// z-level 0, stored with a bias of 3
				int lonWord = 3 << 12 | lon;
				int latWord = (functionalClass - 1) << 12 | lat;
				if (p + 2 >= link.length)
				{
					lonWord |= 1 << 15;
					// direction 0 or 1: open from the reference node; 0 or 2: open to it
					latWord = (direction == 0 || direction == 1 ? 1 << 13 : 0) | (direction == 0 || direction == 2 ? 1 << 12 : 0) | lat;
				}
				writeLE(contents[0], lonWord, 2);
				writeLE(contents[0], latWord, 2);
			}

			// content 1: one byte when both limits are equal, else a head byte and two limits
			if (fromSpeedLimit == toSpeedLimit)
			{
				contents[1].write(1 << 7 | unit << 6 | fromSpeedLimit / 5);
			}
			else
			{
				contents[1].write(unit << 6 | 1 << 5);
				contents[1].write(unit << 6 | fromSpeedLimit / 5);
				contents[1].write(unit << 6 | toSpeedLimit / 5);
			}

			// content 2: link, reference node and non-reference node PVIDs
			for (int i = 2; i <= 4; i++)
				writeLE(contents[2], Long.parseLong(link[i]), 4);
		}

		ByteArrayOutputStream tile = new ByteArrayOutputStream();
		tile.write(1);
		tile.write(0);
		tile.write(LEVEL);
		writeLE(tile, tx, 4);
		writeLE(tile, ty, 4);
		writeLE(tile, tileVersion, 8);
		// the header is 42 bytes
		writeLE(tile, 42 + contents[0].size() + contents[1].size() + contents[2].size(), 4);
		tile.write(0);
		writeLE(tile, 0, 2);
		tile.write(contents.length);
		for (int i = 0; i < contents.length; i++)
		{
			tile.write(i);
			writeLE(tile, contents[i].size(), 4);
		}
		for (ByteArrayOutputStream content : contents)
			tile.write(content.toByteArray(), 0, content.size());
		return tile.toByteArray();
	}

	private static void writeLE(ByteArrayOutputStream out, long value, int size)
	{
		for (int i = 0; i < size; i++)
			out.write((int) (value >>> (8 * i)) & 0xFF);
	}
}
