package ${@defaultPKG};

/** All types and messages (generated ${@timestamp}) */
public final class Protocols
{
	public static final String[] TYPES = {
$[for ${t} in ${@types}]		"${t.@name}($[for ${v} in ${t.@variables}] ${v.@name}$[end for] )",
$[end for]	};
	public static final String[] MESSAGES = {
$[for ${m} in ${@messages}]		"${m.@name} ${m.@url}",
$[end for]	};
}
