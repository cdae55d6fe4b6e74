package $[if ${@hasPKG}]${@pkg}$[else]${@global.@defaultPKG}$[end if];

import java.util.*;
$[if ${@responseType.@hasPKG}]import ${@responseType.@pkg}.${@responseType.@name};
$[else]import ${@global.@defaultPKG}.${@responseType.@name};
$[end if]$[for ${v} in ${@variables}]$[if ${v.@isCustomType}]$[if ${v.@hasPKG}]import ${v.@pkg}.${v.@type};
$[else]import ${@global.@defaultPKG}.${v.@type};
$[end if]$[end if]$[end for]
/** ${@comment} (generated ${@global.@timestamp}) */
public class ${@name}
{
	public static final String URL = "${@url}";
	/** response */
	public ${@responseType.@name} response;
$[for ${v} in ${@variables}]	/** ${v.@comment} */
	public $[if ${v.@isMap}]Map<${v.@keyTypeUpper}, $[if ${v.@isArray}]List<${v.@typeUpper}>$[else]${v.@typeUpper}$[end if]>$[else if ${v.@isArray}]List<${v.@typeUpper}>$[else]${v.@type}$[end if] ${v.@name};
$[end for]}
