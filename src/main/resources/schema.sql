create table if not exists at_jmeter_case (
	id varchar(64) primary key,
	status varchar(32),
	samples varchar(32),
	throughput varchar(64),
	average varchar(32),
	error varchar(64),
	duration varchar(32)
);

create table if not exists at_jmeter_summer_result (
	id int auto_increment primary key,
	lable varchar(255),
	samples bigint,
	average bigint,
	median bigint,
	per_line_90 bigint,
	per_line_95 bigint,
	per_line_99 bigint,
	min bigint,
	max bigint,
	error_per double,
	TPS double,
	duration bigint,
	flag_id int,
	create_date datetime null,
	end_date datetime null
);

create table if not exists at_dict (
	dictKey varchar(255),
	dictEnv varchar(64),
	dictValue varchar(1024)
);
